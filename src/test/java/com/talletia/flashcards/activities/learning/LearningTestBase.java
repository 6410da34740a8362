package com.talletia.flashcards.activities.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.dictionary.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import models.Card;
import models.Folder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The language "de" with the folder "Animals" of five cards, and the steps the learning tests share.
 */
public abstract class LearningTestBase {

    static final String[][] ANIMALS = {{"Hund", "dog"}, {"Katze", "cat"}, {"Maus", "mouse"}, {"Pferd", "horse"}, {"Kuh", "cow"}};

    protected ProgressStore prefs;
    protected FolderStore store;
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpLanguage() {
        prefs = new ProgressStore(RuntimeEnvironment.getApplication());
        store = new FolderStore(RuntimeEnvironment.getApplication());
        prefs.saveListSetting("language_list", list("German"));
        prefs.saveListSetting("language_id_list", list("de"));
        folder("Animals", 5);
    }

    /** Stops the screens' one-second timers. */
    @After
    public void stopScreens() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** A folder of the first count animals, listed in the language's folders. */
    protected void folder(String name, int count) {
        ArrayList<Card> cards = new ArrayList<>();
        for (int i = 0; i < count; i++) cards.add(new Card(list(ANIMALS[i][0]), list(ANIMALS[i][1]), name, "de", "id" + i));
        store.saveCards(name, "de", cards);
        ArrayList<Folder> folders = store.loadFolders("de");
        folders.add(new Folder(name, "de", false, "", count, 0));
        store.saveFolders("de", folders);
    }

    /** What SelectActivity stores before it opens a method for a new session. */
    protected void newSession(int method, String folder) {
        prefs.saveListSetting("folders_to_load", list(folder));
        prefs.setBooleanSetting("load_folders", true);
        prefs.setStringSetting("language", "de");
        prefs.setIntSetting("learning_method", method);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** The index of the card whose word or translation is shown. */
    static int index(String shown) {
        for (int i = 0; i < ANIMALS.length; i++)
            if (ANIMALS[i][0].equals(shown) || ANIMALS[i][1].equals(shown)) return i;
        return -1;
    }

    static String word(String shownTranslation) {
        return ANIMALS[index(shownTranslation)][0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the screen's one-second timer (a real thread) post a tick, and runs it. */
    static void tick() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle(0);
    }

    /** Answers recorded today by a method, right (true) or wrong. */
    protected int answers(int method, boolean knew) {
        ArrayList<String> done = prefs.getSettingList("app_base_data_word_done_list");
        int n = 0;
        for (int i = 0; done != null && i < done.size(); i += 8)
            if (done.get(i + 1).equals("" + knew) && done.get(i + 3).equals("" + method)) n++;
        return n;
    }

    /** Opens the finished screen's summary and checks what it shows. */
    protected void assertSummary(Activity finished, String method, String correct, String wrong, int total, int words) {
        assertTrue(finished.isFinishing());
        assertTrue(prefs.getBooleanSetting("learning_finished", false));
        Intent next = shadowOf(finished).getNextStartedActivity();
        assertEquals(OverviewActivity.class.getName(), next.getComponent().getClassName());
        OverviewActivity o = start(OverviewActivity.class, next);
        assertEquals(method, text(o, R.id.learning_method));
        assertEquals(prefs.formatDuration(next.getLongExtra("time_studied", -1)), text(o, R.id.time_studied));
        assertEquals(correct, text(o, R.id.cards_correct));
        assertEquals(wrong, text(o, R.id.cards_wrong));
        assertEquals("" + total, text(o, R.id.cards_total));
        assertEquals("" + words, text(o, R.id.words_total));
        click(o, R.id.button_ok);
        assertTrue(o.isFinishing());
    }

    /**
     * Through the screen's menu: edits the shown side of the card at index to "edited", checks the
     * folder file holds it, then ignores the card and checks it left the order.
     */
    protected void editAndIgnore(Activity a, int index, boolean wordSide) {
        click(a, R.id.button_menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.imagebutton_edit).performClick();
        ((EditText) menu.findViewById(R.id.edittext_word)).setText("edited");
        menu.findViewById(R.id.imagebutton_ok).performClick();
        assertEquals("edited", ((TextView) menu.findViewById(R.id.textview_word)).getText().toString());
        Card saved = store.loadCards("Animals", "de").get(index);
        assertEquals(list("edited"), wordSide ? saved.getWords() : saved.getTranslations());
        assertTrue(store.loadLastIds().contains(index));
        menu.findViewById(R.id.button_ignore).performClick();
        idle(0);
        assertFalse(store.loadLastIds().contains(index));
    }
}
