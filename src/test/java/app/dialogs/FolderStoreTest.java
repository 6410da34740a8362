/*
 * Exercises FolderStore on Robolectric's app storage, where a language's folders are listed in
 * "<id>\folders.list" and each folder's cards sit in "<id>\<name>.folder". The helpers build
 * one-word cards, list folders and read back first words, so each test saves through the store,
 * reloads and compares plain string lists. The tests cover card and folder round trips, import and
 * full backup, copy, move and sort, reloading, announcement flags, and missing or malformed files.
 */
package app.dialogs;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import models.Card;
import models.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FolderStoreTest {

    private Context context;
    private FolderStore store;
    private ProgressStore settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new FolderStore(context);
        settings = new ProgressStore(context);
    }

    static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static Card card(String word, String translation, String id) {
        return new Card(list(word), list(translation), "f", "en", id);
    }

    /** Writes a folder with its cards and lists it in folders.list. */
    private void addFolder(String dir, String name, Card... cards) {
        // The card file is written before the folder is listed, since a listed folder without its
        // card file makes loadFolders return an empty list, as the last test shows.
        store.saveCards(name, dir, new ArrayList<>(Arrays.asList(cards)));
        ArrayList<Folder> folders = store.loadFolders(dir);
        folders.add(new Folder(name, dir, false, "", -1, 1000L));
        store.saveFolders(dir, folders);
    }

    private ArrayList<String> words(String name, String dir) {
        ArrayList<String> words = new ArrayList<>();
        for (Card c : store.loadCards(name, dir)) words.add(c.getWords().get(0));
        return words;
    }

    @Test
    public void cardsRoundTripAndIdLessCardsGetFixedIds() {
        Card noted = new Card(list("dog, hound", "cur"), list("pes"), "Animals", "en", "");
        // The semicolon is dropped on the round trip and the missing second note is padded, so the
        // notes come back as ["ab", ""].
        noted.setWordNotes(list("a;b"));
        noted.setAssociation("barks");
        // Both ids, "" and "free line", are replaced on load with fresh, distinct ids.
        store.saveCards("Animals", "en", new ArrayList<>(Arrays.asList(noted, card("cat", "kocka", "free line"))));

        ArrayList<Card> loaded = store.loadCards("Animals", "en");
        assertEquals(list("dog, hound", "cur"), loaded.get(0).getWords());
        assertEquals(list("ab", ""), loaded.get(0).getWordNotes());
        assertEquals(list(""), loaded.get(0).getTranslationNotes());
        assertEquals("barks", loaded.get(0).getAssociation());
        assertEquals("Animals", loaded.get(0).getFolder());
        String id0 = loaded.get(0).getId(), id1 = loaded.get(1).getId();
        assertFalse(id0.isEmpty() || id0.equals("free line") || id0.equals(id1));
        // The ids were written back, so they stay the same on the next load.
        assertEquals(id1, store.loadCards("Animals", "en").get(1).getId());
    }

    @Test
    public void exportedFolderImportsAsNewLanguageAndFolderName() {
        addFolder("de", "Food", card("Brot", "bread", "1"));
        // The export holds the language id on a line of its own, which the last import relies on
        // when it swaps "\nde\n" for "\nqq\n".
        String export = store.exportFolder(store.loadFolders("de").get(0));

        // Importing into a language not yet in the settings registers it, so "de" is added as
        // "German"; the second import then adds "Food (3)" after "Food (2)".
        assertTrue(store.importFolder(export));
        assertEquals(list("German"), settings.getSettingList("language_list"));
        assertTrue(store.importFolder(export));
        assertEquals(list("Food", "Food (2)", "Food (3)"), store.getFolderNames("de"));
        assertEquals(list("Brot"), words("Food (3)", "de"));

        // An id with no known name is registered as "Language 1" and appended to both the name
        // list and the id list.
        assertTrue(store.importFolder(export.replaceFirst("\nde\n", "\nqq\n")));
        assertEquals(list("German", "Language 1"), settings.getSettingList("language_list"));
        assertEquals(list("de", "qq"), settings.getSettingList("language_id_list"));
    }

    @Test
    public void importSkipsANumberedNameListedBeforeThePlainOne() {
        addFolder("de", "Food (2)", card("Milch", "milk", "2"));
        addFolder("de", "Food", card("Brot", "bread", "1"));
        // Index 1 is "Food", because "Food (2)" was listed first; the import skips the taken "(2)"
        // suffix, yields "Food (3)" and leaves the existing "Food (2)" cards alone.
        assertTrue(store.importFolder(store.exportFolder(store.loadFolders("de").get(1))));
        assertEquals(list("Food (2)", "Food", "Food (3)"), store.getFolderNames("de"));
        assertEquals(list("Milch"), words("Food (2)", "de"));
    }

    @Test
    public void cardsAreCopiedAndMoved() {
        store.saveCards("A", "en", new ArrayList<>(Arrays.asList(card("a", "1", "1"), card("b", "2", "2"), card("c", "3", "3"))));
        store.saveCards("B", "en", new ArrayList<>());
        store.saveCards("C", "en", new ArrayList<>());

        // A copy (false) of indexes 0 and 2 leaves A with all three cards, and B receives them in
        // reverse order, c then a; the move (true) below removes "b" from A.
        assertTrue(store.moveCards("A", "en", list("B"), "en", new ArrayList<>(Arrays.asList(0, 2)), false));
        assertEquals(list("a", "b", "c"), words("A", "en"));
        assertEquals(list("c", "a"), words("B", "en"));

        assertTrue(store.moveCards("A", "en", list("C"), "en", new ArrayList<>(Arrays.asList(1)), true));
        assertEquals(list("a", "c"), words("A", "en"));
        assertEquals(list("b"), words("C", "en"));
    }

    @Test
    public void cardsAndFoldersAreSorted() {
        store.saveCards("S", "en", new ArrayList<>(Arrays.asList(card("b", "x", "1"), card("c", "y", "2"), card("a", "z", "3"))));
        assertTrue(store.sortCards("S", "en", 1));
        assertEquals(list("a", "b", "c"), words("S", "en"));
        // Mode 1 turned b, c, a into a, b, c; from there mode 4 yields a, c, b, the reverse of the
        // first-saved order, so it is not alphabetical.
        assertTrue(store.sortCards("S", "en", 4));
        assertEquals(list("a", "c", "b"), words("S", "en"));

        addFolder("en", "beta");
        addFolder("en", "Alpha");
        addFolder("en", "gamma");
        assertTrue(store.sortFolders("en", 2));
        assertEquals(list("gamma", "beta", "Alpha"), store.getFolderNames("en"));
        assertTrue(store.sortFolders("en", 1));
        assertEquals(list("Alpha", "beta", "gamma"), store.getFolderNames("en"));
    }

    @Test
    public void allLanguagesAreBackedUpAndRestored() {
        settings.saveListSetting("language_list", list("English", "German"));
        settings.saveListSetting("language_id_list", list("en", "de"));
        addFolder("en", "One", card("one", "1", "1"));
        addFolder("en", "Two", card("two", "2", "2"));
        addFolder("de", "Drei", card("drei", "3", "3"), card("vier", "4", "4"));
        String backup = store.exportAllLanguages();

        // Only the two list files and two card files are deleted; Two.folder stays on disk, yet
        // the restore still lists both One and Two.
        for (String file : list("en\\folders.list", "de\\folders.list", "en\\One.folder", "de\\Drei.folder"))
            context.deleteFile(file);
        assertTrue(store.restoreBackup(backup));

        assertEquals(list("One", "Two"), store.getFolderNames("en"));
        assertEquals(list("Drei"), store.getFolderNames("de"));
        assertEquals(list("drei", "vier"), words("Drei", "de"));
        assertEquals(list("one"), words("One", "en"));
    }

    @Test
    public void sharedFolderStaysSharedAndOutdatedAfterReopening() {
        addFolder("en", "Shared", card("a", "b", "1"));
        Folder folder = store.loadFolders("en").get(0);
        // getShareCode makes and stores a six-character code on its first call, so the reload must
        // return this same code.
        String code = folder.getShareCode();
        assertEquals(6, code.length());
        folder.setShared(true);
        folder.setSharedTime(5000L);
        folder.setLastUsed(6000L);
        store.saveFolders("en", new ArrayList<>(Arrays.asList(folder)));

        Folder reopened = store.loadFolders("en").get(0);
        assertTrue(reopened.isShared());
        assertEquals(code, reopened.getShareCode());
        assertEquals(1000L, reopened.getCreatedAt());
        assertEquals(1, reopened.getCardCount());
        // lastUsed 6000 is later than sharedTime 5000, so the folder was used after its last
        // upload; both times survive the save and reload, and the card count of -1 reads back as
        // 1.
        assertTrue(reopened.getLastUsed() > reopened.getSharedTime());
    }

    @Test
    public void reloadFoldersListsRestoredFoldersOnce() {
        addFolder("en", "Old", card("a", "b", "1"));
        store.saveCards("New", "en", new ArrayList<>(Arrays.asList(card("c", "d", "2"))));

        // With null the list is kept as it is, so the unlisted "New" card file is not picked up.
        store.reloadFolders("en", null);
        assertEquals(list("Old"), store.getFolderNames("en"));
        // Given names, only those not yet listed are appended; "Old" is not duplicated, and "New"
        // gets its count of 1 from its card file.
        store.reloadFolders("en", list("Old", "New"));
        assertEquals(list("Old", "New"), store.getFolderNames("en"));
        assertEquals(1, store.loadFolders("en").get(1).getCardCount());
    }

    @Test
    public void announcementFlags() {
        // An id that was never flagged counts as new; false marks only that id as read, and true
        // makes it new again.
        assertTrue(store.isMessageNew("m1"));
        store.updateMessageFlag("m1", false);
        assertFalse(store.isMessageNew("m1"));
        assertTrue(store.isMessageNew("m2"));
        store.updateMessageFlag("m1", true);
        assertTrue(store.isMessageNew("m1"));
    }

    @Test
    public void missingOrMalformedFilesAndEmptyInput() {
        assertNull(store.loadCards("none", "en"));
        assertTrue(store.loadFolders("en").isEmpty());
        assertTrue(store.getFolderNames("en").isEmpty());

        // A card file that can't be parsed loads as null, like a missing one, while an unparsable
        // folders.list loads as an empty list.
        store.writeFile("en\\Bad.folder", "two\n");
        assertNull(store.loadCards("Bad", "en"));
        store.writeFile("en\\folders.list", "x\n");
        assertTrue(store.loadFolders("en").isEmpty());
        // A listed folder without a card file empties the whole list.
        addFolder("en", "Lost");
        context.deleteFile("en\\Lost.folder");
        assertTrue(store.loadFolders("en").isEmpty());

        // An empty export and a malformed one are rejected, while an empty backup restores nothing
        // and still returns true.
        assertFalse(store.importFolder(""));
        assertFalse(store.importFolder("Name\nen\nmany\n"));
        assertTrue(store.restoreBackup(""));
        assertFalse(store.restoreBackup("1\nx\n"));
        assertNull(store.loadLastCards());

        // A card with no words makes sorting by word return false.
        store.saveCards("E", "en", new ArrayList<>(Arrays.asList(card("z", "x", "1"), new Card(list(), list("y"), "E", "en", "2"))));
        assertFalse(store.sortCards("E", "en", 1));
    }
}
