/*
 * Robolectric tests of WordsActivity on a German "Animals" folder of two cards, seeded before each
 * test together with an empty German "Pets" folder and an empty French "Animaux" folder. The tests
 * work only through the screen's own views (list rows, the floating add button, the popup menu and
 * its dialogs) and then check both what the list shows and what FolderStore saved. Copy and move
 * run through the SelectActivity that WordsActivity starts, and the chosen folder's stored cards
 * show the result.
 */
package com.talletia.flashcards.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.talletia.flashcards.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.talletia.dictionary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dialogs.FolderStore;

@RunWith(RobolectricTestRunner.class)
public class WordsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WordsActivity activity;

    @Before
    public void openAFolderOfTwoCards() {
        // Stored order makes German index 0 and French index 1 on the select screen's language
        // spinner.
        languages(app, "German", "de", "French", "fr");
        folder(app, "de", "Animals", "Katze", "cat", "Hund", "dog");
        // Pets and Animaux start empty and serve as the targets for moving and copying.
        folder(app, "de", "Pets");
        folder(app, "fr", "Animaux");
        activity = open("Animals");
    }

    private WordsActivity open(String folder) {
        // Only "de" is passed as the language, so open always shows a German folder.
        Intent intent = new Intent(app, WordsActivity.class).putExtra("folder", folder).putExtra("language", "de");
        return Robolectric.buildActivity(WordsActivity.class, intent).setup().get();
    }

    /** The row as the list shows it, once pending layout and animations have run. */
    private View row(int position) {
        // Advances the looper by 100 ms instead of just idling, so delayed work such as animations
        // also runs; getChildAt counts visible children, not adapter positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((ListView) activity.findViewById(R.id.listView)).getChildAt(position);
    }

    private void menu(int item) {
        // The menu button shows a popup window whose content is a ListView of MenuItem entries.
        click(activity.findViewById(R.id.button_menu));
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        int position = 0;
        while (((MenuItem) items.getAdapter().getItem(position)).getItemId() != item) position++;
        // The view argument is null, and the position is passed as the row id as well.
        items.performItemClick(null, position, position);
        idle();
    }

    /** Copies or moves the first card to the folder of the given language through SelectActivity. */
    private SelectActivity sendFirstCard(int action, int language) {
        // The long click starts selection mode with the first row selected, and the copy and move
        // actions act on that selection.
        row(0).findViewById(R.id.layout).performLongClick();
        menu(action);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        ((Spinner) select.findViewById(R.id.spinner_language)).setSelection(language);
        idle();
        ListView folders = select.findViewById(R.id.listView);
        // The select button stays disabled until a folder row is tapped.
        assertFalse(select.selectButton.isEnabled());
        // Taps index 1 for German and index 0 for French, the positions at which the test expects
        // Pets and Animaux.
        click(folders.getAdapter().getView(language == 0 ? 1 : 0, null, folders).findViewById(R.id.layout));
        click(select.findViewById(R.id.button_select));
        // The select button finishes SelectActivity; the outcome is then checked through the toast
        // and the stored cards.
        assertTrue(select.isFinishing());
        return select;
    }

    @Test
    public void browseShowsTheCardsSortedByWord() {
        assertEquals("German", text(activity.findViewById(R.id.textview_language)));
        assertEquals("Animals", text(activity.findViewById(R.id.textview_foldername)));
        // Katze is stored before Hund, yet Hund is row 0, so the list is sorted by word.
        assertEquals("Hund", text(row(0).findViewById(R.id.word)));
        assertEquals("dog", text(row(0).findViewById(R.id.translation)));
        // With cards present, the empty layout is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.VISIBLE, open("Pets").findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void addingACardNeedsAWordAndATranslation() {
        click(activity.findViewById(R.id.floatingBtn));
        Dialog add = dialog();
        ViewGroup translations = add.findViewById(R.id.layout_translations);
        // Deleting the only translation field leaves none at all, the first of the two rejected
        // cases.
        click(translations.getChildAt(0).findViewById(R.id.button_delete));
        click(button(add, BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.no_word_translation), ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.floatingBtn));
        add = dialog();
        ViewGroup words = add.findViewById(R.id.layout_words);
        type(words.getChildAt(0).findViewById(R.id.edittext_text), "Pferd");
        click(button(add, BUTTON_POSITIVE));
        // A word with an empty translation field gives a different message from having no
        // translation field.
        assertEquals(app.getString(R.string.empty_word_translation), ShadowToast.getTextOfLatestToast());
        // The dialog is still open after the rejected tap, so its views are looked up again and
        // filled.
        translations = add.findViewById(R.id.layout_translations);
        // One field holding a comma; it is stored and shown as "horse, steed".
        type(translations.getChildAt(0).findViewById(R.id.edittext_text), "horse, steed");
        click(button(add, BUTTON_POSITIVE));

        assertEquals(list("Hund=dog", "Katze=cat", "Pferd=horse, steed"), cards(app, "de", "Animals"));
        // Pferd sorts after Hund and Katze, so it appears in row 2.
        assertEquals("horse, steed", text(row(2).findViewById(R.id.translation)));
    }

    @Test
    public void editingACardKeepsItsId() {
        String id = new FolderStore(app).loadCards("Animals", "de").get(0).getId();
        click(row(0).findViewById(R.id.layout));
        Dialog edit = dialog();
        ViewGroup words = edit.findViewById(R.id.layout_words);
        assertEquals("Hund", text(words.getChildAt(0).findViewById(R.id.edittext_text)));
        type(words.getChildAt(0).findViewById(R.id.edittext_text), "Welpe");
        click(button(edit, BUTTON_POSITIVE));

        // Welpe now sorts after Katze in the saved list.
        assertEquals(list("Katze=cat", "Welpe=dog"), cards(app, "de", "Animals"));
        assertEquals(id, new FolderStore(app).loadCards("Animals", "de").get(1).getId());
    }

    @Test
    public void selectSortAndDeleteCards() {
        row(0).findViewById(R.id.layout).performLongClick();
        click(row(1).findViewById(R.id.layout));
        // Once selection mode is on, a plain click on row 1 adds that row to the selection instead
        // of opening the edit dialog.
        assertEquals(2, activity.adapter.getSelectedPositions().size());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkbox).getVisibility());
        menu(R.id.action_deselect_all);
        assertEquals(0, activity.adapter.getSelectedPositions().size());

        row(0).findViewById(R.id.layout).performLongClick();
        // Back in selection mode clears the selection and leaves the activity running.
        activity.onBackPressed();
        assertEquals(0, activity.adapter.getSelectedPositions().size());
        assertFalse(activity.isFinishing());

        row(1).findViewById(R.id.layout).performLongClick();
        // Sorting by translation puts cat before dog, and this order is saved, not only shown.
        menu(R.id.sort_translation);
        assertEquals(list("Katze=cat", "Hund=dog"), cards(app, "de", "Animals"));
        assertEquals("Katze", text(row(0).findViewById(R.id.word)));

        row(0).findViewById(R.id.layout).performLongClick();
        menu(R.id.action_delete);
        // Delete asks for confirmation, and only the positive button removes the card.
        click(button(dialog(), BUTTON_POSITIVE));
        assertEquals(list("Hund=dog"), cards(app, "de", "Animals"));
        // The adapter's count drops at once, without reopening the screen.
        assertEquals(1, activity.adapter.getCount());
    }

    @Test
    public void copyAndMoveCardsToOtherFolders() {
        // Copying to the French folder leaves the source folder unchanged.
        sendFirstCard(R.id.action_copy, 1);
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        assertEquals(list("Hund=dog"), cards(app, "fr", "Animaux"));
        assertEquals(list("Hund=dog", "Katze=cat"), cards(app, "de", "Animals"));

        // After the copy Hund is still row 0; moving it to Pets removes it from Animals.
        sendFirstCard(R.id.action_move, 0);
        assertEquals(app.getString(R.string.moved), ShadowToast.getTextOfLatestToast());
        assertEquals(list("Hund=dog"), cards(app, "de", "Pets"));
        assertEquals(list("Katze=cat"), cards(app, "de", "Animals"));
    }
}
