/*
 * Robolectric tests for the screen that adds a learning language, both from its list and through
 * the custom-language dialog with its input checks. Every test first stores English as the native
 * language. pick builds a new activity each time, so picks within one test share the stored
 * language list and can collide with it.
 */
package com.talletia.flashcards.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;

import com.talletia.dictionary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.dialogs.ProgressStore;

@RunWith(RobolectricTestRunner.class)
public class NewLanguageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void nativeEnglish() {
        new ProgressStore(app).setStringSetting("native_language", "en");
    }

    private NewLanguageActivity pick(int position) {
        NewLanguageActivity activity = Robolectric.buildActivity(NewLanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // A null view is passed, and the position also serves as the row id; idle() lets the work
        // started by the click finish.
        list.performItemClick(null, position, position);
        idle();
        return activity;
    }

    @Test
    public void addingALanguageFromTheListStoresItWithItsSampleFolders() {
        // Row 1 adds German with id "de" plus the Animals and Food sample folders, then opens the
        // folders screen and finishes.
        NewLanguageActivity activity = pick(1);
        assertEquals(list("German"), setting(app, "language_list"));
        assertEquals(list("de"), setting(app, "language_id_list"));
        assertEquals(list("Animals", "Food"), folderNames(app, "de"));
        assertEquals(list("Hund=dog", "Katze=cat", "Pferd=horse", "Vogel=bird", "Fisch=fish"), cards(app, "de", "Animals"));
        assertEquals(FoldersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Picking the same row again only shows the exists toast; the id list still holds one
        // "de".
        pick(1);
        assertEquals(app.getString(R.string.language_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(list("de"), setting(app, "language_id_list"));
    }

    @Test
    public void customLanguageNeedsANameAndAnUnusedIdOf2To3Letters() {
        // German is added first so that "de" is already taken; row 6 opens the custom dialog.
        pick(1);
        NewLanguageActivity activity = pick(6);
        Dialog add = dialog();
        Button ok = button(add, BUTTON_POSITIVE);
        type(add.findViewById(R.id.edittext_language), "Klingon");
        // OK stays disabled for the one-letter id "t" and turns on for "de", but pressing it gives
        // the exists toast. Clearing the name disables OK again.
        type(add.findViewById(R.id.edittext_language_id), "t");
        assertFalse(ok.isEnabled());
        type(add.findViewById(R.id.edittext_language_id), "de");
        assertTrue(ok.isEnabled());
        click(ok);
        assertEquals(app.getString(R.string.language_exists), ShadowToast.getTextOfLatestToast());
        type(add.findViewById(R.id.edittext_language), "");
        assertFalse(ok.isEnabled());

        type(add.findViewById(R.id.edittext_language), "Klingon");
        // The three-letter "tlh" is accepted, added after German with no folders, and the folders
        // screen is opened.
        type(add.findViewById(R.id.edittext_language_id), "tlh");
        click(ok);
        assertEquals(list("German", "Klingon"), setting(app, "language_list"));
        assertEquals(list("de", "tlh"), setting(app, "language_id_list"));
        assertEquals(list(), folderNames(app, "tlh"));
        assertEquals(FoldersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
