/*
 * Drives the about screen: it checks the version label, and that the fifteenth tap on the launcher
 * image, and no earlier one, finishes the Explorer challenge and stores its flag. It also checks
 * that each link button starts the expected intent. The feedback button starts a chooser, so the
 * mail intent is read from its EXTRA_INTENT extra. The release-notes dialog is expected to show
 * the newest update first.
 */
package com.talletia.flashcards.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talletia.dictionary.R;

import app.dialogs.ProgressStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void fifteenLogoTapsCompleteTheEasterEgg() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("5.6 (105)", ((TextView) activity.findViewById(R.id.textview_version)).getText().toString());

        // Fourteen taps leave no toast at all; only the fifteenth shows the completion toast.
        for (int i = 0; i < 14; i++) activity.findViewById(R.id.imageview_launcher).performClick();
        assertNull(ShadowToast.getLatestToast());
        activity.findViewById(R.id.imageview_launcher).performClick();

        assertEquals("Challenge complete: Explorer", ShadowToast.getTextOfLatestToast());
        // Both the stored easter-egg flag and the first special challenge show the completion.
        assertTrue(new ProgressStore(activity).getBooleanSetting("x_challenge_easteregg", false));
        assertTrue(new ProgressStore(activity).buildSpecialChallenges().get(0).isDone());

        activity.findViewById(R.id.button_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        activity.findViewById(R.id.button_more_apps).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        activity.findViewById(R.id.button_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.button_share).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        activity.findViewById(R.id.button_notes).performClick();
        TextView newest = ShadowDialog.getLatestDialog().findViewById(R.id.update_name);
        assertEquals("Update 5.6", newest.getText().toString());
    }
}
