package com.talletia.flashcards.activities.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as the launcher does: SplashScreen runs its timer and routes; on a first start
 * the user's steps are taken (Start, then the first native language). Prints each screen it lands on with its texts.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(screen);
        Intent next = StartTest.route(screen);
        while (next != null) {
            screen = StartTest.open(next);
            print(screen);
            if (screen instanceof MainActivity) return;
            if (screen instanceof WelcomeActivity) screen.findViewById(R.id.button_start).performClick();
            if (screen instanceof NativeLanguageActivity)
                shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(0);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
