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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void fifteenLogoTapsCompleteTheEasterEgg() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("5.6 (105)", ((TextView) activity.findViewById(R.id.textview_version)).getText().toString());

        for (int i = 0; i < 14; i++) activity.findViewById(R.id.imageview_launcher).performClick();
        assertNull(ShadowToast.getLatestToast());
        activity.findViewById(R.id.imageview_launcher).performClick();

        assertEquals("Challenge complete: Explorer", ShadowToast.getTextOfLatestToast());
        assertTrue(new ProgressStore(activity).getBooleanSetting("x_challenge_easteregg", false));
        assertTrue(new ProgressStore(activity).buildSpecialChallenges().get(0).isDone());

        activity.findViewById(R.id.button_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }
}
