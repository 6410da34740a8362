/*
 * Checks the challenges screen against progress recorded through the store: the classic-method
 * challenge row after 50 answers, the daily challenge text and its done mark, and that the timer
 * revealing the rows stops. Timer threads are found by their java.util.Timer names. They are
 * collected before the screen opens and compared afterwards, so only threads started later are
 * awaited.
 */
package com.talletia.flashcards.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.dictionary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.dialogs.ProgressStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengesActivityTest {

    private final ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication());

    private ChallengesActivity open() {
        return Robolectric.buildActivity(ChallengesActivity.class).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void classicAnswersLevelUpTheChallenge() {
        // Fifty method-0 answers leave the classic challenge on level 1 of 5; the row shows the
        // next target, 250 cards, and the count 50.
        for (int i = 0; i < 50; i++) store.recordCardAnswer("en", 0);

        View classic = ((LinearLayout) open().findViewById(R.id.content_challenges)).getChildAt(1);
        assertEquals("Classic learner", text(classic, R.id.textview_title));
        assertEquals("Level 1/5  |  Reward 25 XP", text(classic, R.id.textview_level));
        assertEquals("Answer 250 cards in the classic method", text(classic, R.id.textview_summary));
        assertEquals("50", text(classic, R.id.textview_progress));
    }

    @Test
    public void dailyChallengeIsShownThenDone() {
        // Only entry 3 is "0", so it is the only open daily challenge and the one shown.
        store.saveListSetting("daily_challenges", new ArrayList<>(Arrays.asList("1", "1", "1", "0", "1")));
        ChallengesActivity activity = open();
        assertEquals("Add 25 words today", text(activity.findViewById(R.id.activity_layout), R.id.textview_daily_title));
        assertEquals(View.GONE, activity.findViewById(R.id.imageview_daily_done).getVisibility());

        // Learning 25 words meets that challenge, and the screen reopened afterwards shows the
        // done mark.
        store.recordWordLearned(25);

        activity = open();
        assertEquals("Add 25 words today", text(activity.findViewById(R.id.activity_layout), R.id.textview_daily_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview_daily_done).getVisibility());
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        return timers;
    }

    /** Waits up to two seconds for the timer threads that started after before to end, running the posted work if asked. */
    private static boolean timersEnded(Set<Thread> before, boolean idle) throws InterruptedException {
        // Forty rounds, 50 ms apart, give the two-second limit.
        for (int i = 0; i < 40; i++) {
            // Idling the main looper between checks runs the work posted to it.
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Set<Thread> started = timers();
            started.removeAll(before);
            if (started.isEmpty()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void revealTimerEndsOnceAllShowOrOnLeaving() throws InterruptedException {
        Set<Thread> before = timers();
        LinearLayout challenges = (LinearLayout) open().findViewById(R.id.content_challenges);
        // Once the timer has ended, the last row is visible.
        assertTrue(timersEnded(before, true));
        assertEquals(View.VISIBLE, challenges.getChildAt(challenges.getChildCount() - 1).getVisibility());

        // Left at once, before the views have had time to show.
        Robolectric.buildActivity(ChallengesActivity.class).create().destroy();
        assertTrue(timersEnded(before, false));
    }
}
