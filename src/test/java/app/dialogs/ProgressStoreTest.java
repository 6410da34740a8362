/*
 * Tests the progress and settings store against the Robolectric application context. It covers
 * typed settings and semicolon-joined lists, answer, time and accuracy counters by language and
 * method, challenge XP and levels, the daily challenge pick, duration text and word counts. Each
 * test gets a fresh store from setUp and reads today's date from it. Tests that write dated lists
 * directly stamp them with that same day, so the store reads them as current.
 */
package app.dialogs;

import static app.dialogs.FolderStoreTest.card;
import static app.dialogs.FolderStoreTest.list;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import challenges.Challenge;
import models.Card;
import models.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressStoreTest {

    private ProgressStore store;
    private String today;

    @Before
    public void setUp() {
        store = new ProgressStore(RuntimeEnvironment.getApplication());
        // Dated lists written by the tests begin with this value, so the store reads them as
        // today's and not as an earlier day's.
        today = store.getTodayDate();
    }

    @Test
    public void settingValuesAndLists() {
        store.setIntSetting("i", 7);
        store.setBooleanSetting("b", true);
        store.setLongSetting("l", 1L << 40);
        store.setStringSetting("s", "text");
        // The second write to "s" replaces the first, so the read below sees "other".
        store.setStringSetting("s", "other");
        // A semicolon inside an element does not survive: the settings file holds the list as
        // "[a;bc]", with elements joined by semicolons, so "b;c" reads back as "bc".
        store.saveListSetting("list", list("a", "b;c"));

        assertEquals(7, store.getIntSetting("i", 0));
        assertTrue(store.getBooleanSetting("b", false));
        assertEquals(1L << 40, store.getLongSetting("l", 0));
        assertEquals("other", store.getStringSetting("s", ""));
        assertEquals(list("a", "bc"), store.getSettingList("list"));
        assertTrue(store.readSettingsFile().startsWith("list\n[a;bc]\n"));
    }

    @Test
    public void answersTimeAndWordsReadBackByLanguageAndMethod() {
        store.recordCardAnswer("en", 0);
        store.recordCardAnswer("en", 0);
        store.recordCardAnswer("de", 0);
        store.recordCardAnswer("en", 3);
        store.recordTimeSpent("en", 1, 60000);
        store.recordTimeSpent("en", 1, 90000);
        store.recordTimeSpent("de", 2, 30000);
        store.recordWordDone("en", 0, true);
        store.recordWordDone("de", 0, false);
        store.recordWordLearned(5);

        // -1 stands for every method: four answers in all, one of them with method 3 and three
        // with method 0 (two for en, one for de).
        assertEquals(4, store.getCardCount(-1));
        assertEquals(1, store.getCardCount(3));
        assertEquals(3, store.getCardsAnswered(0));
        // History lists start with today: en has three answers today (two with method 0, one with
        // method 3) and none the day before, giving [3.0, 0.0].
        assertEquals(Arrays.asList(3.0, 0.0), store.getCardHistoryByType("en", 2));
        assertEquals(Arrays.asList(1.0), store.getCardHistoryByType("de", 1));
        assertEquals(Arrays.asList(3.0), store.getCardHistory(0, 1));
        // The two times for en method 1 do not add up to 150000; only the later 90000 counts, so
        // all methods give 90000 + 30000 = 120000.
        assertEquals(120000, store.getTimeSpent(-1));
        assertEquals(90000, store.getTotalTime(1));
        assertEquals(Arrays.asList(90000.0, 0.0), store.getTimeHistoryByType("en", 2));
        assertEquals(Arrays.asList(30000.0), store.getTimeHistory(2, 1));
        // Accuracy is the percentage of words done right: en had one right word (100), while
        // method 0 over both languages had one right and one wrong (50).
        assertEquals(Arrays.asList(100.0), store.getAccuracyHistoryByType("en", 1));
        assertEquals(Arrays.asList(50.0), store.getAccuracyHistory(0, 1));
        assertEquals(5, store.getWordsToday());
        assertEquals(5, store.getTotalWords());
    }

    @Test
    public void dailyLimitCountsOncePerDay() {
        // Seeds today's card counters directly, so only the calls below can change the daily-limit
        // flag.
        store.saveListSetting("app_base_data_cards_list", list(today, "0", "99", "en", "0", "0", "0", "0"));
        // Time spent alone, here 12 minutes, does not mark the daily limit; the next card answer
        // does, and a second answer on the same day leaves the count at 1.
        store.recordTimeSpent("en", 0, 12 * 60 * 1000);
        assertEquals(0, store.getIntSetting("daily_limit_completed", 0));

        store.recordCardAnswer("en", 0);
        assertEquals(1, store.getIntSetting("daily_limit_completed", 0));
        store.recordCardAnswer("en", 0);
        assertEquals(1, store.getIntSetting("daily_limit_completed", 0));
    }

    @Test
    public void challengesXpAndLevel() {
        // Fifty words put the words challenge on level 2, with 100 as its next threshold.
        store.saveListSetting("app_base_data_words_list", list(today, "50"));
        store.setBooleanSetting("x_challenge_signin", true);
        store.saveListSetting("daily_challenges", list("1", "0"));

        Challenge words = store.buildChallenges().get(0);
        assertEquals(2, words.getLevel());
        assertEquals(100, words.getNextThreshold());
        assertEquals(50, words.getReward());
        // 10 + 25 for the two word levels, 75 for signing in, 25 for the daily challenge.
        assertEquals(135, store.getTotalXp());
        assertEquals(2, store.getLevel());
        assertEquals(150, store.getLevelXp());

        // Past the last threshold (500) the challenge sits on its top level and reports 0 as the
        // next threshold.
        store.saveListSetting("app_base_data_words_list", list(today, "600"));
        words = store.buildChallenges().get(0);
        assertEquals(words.getMaxLevel(), words.getLevel());
        assertEquals(0, words.getNextThreshold());
        assertEquals(500, words.getThreshold(words.getLevel() - 1));
        assertEquals(385, words.getEarnedXp());
    }

    @Test
    public void levelXpPastTheLastThresholdIsTheLastThreshold() {
        // 40000 finished daily challenges at 25 XP each give 1,000,000 XP; the level stops at 11,
        // and the level XP reported is that last threshold, not a further one.
        store.saveListSetting("daily_challenges", new ArrayList<>(Collections.nCopies(40000, "1")));
        assertEquals(11, store.getLevel());
        assertEquals(1000000, store.getLevelXp());
    }

    @Test
    public void dailyChallengeIsPickedOncePerDayAmongOpenOnes() {
        // The store keeps one flag per entry of the daily_challenges string array, so the list
        // size must match the resource count.
        int count = RuntimeEnvironment.getApplication().getResources().getStringArray(com.talletia.dictionary.R.array.daily_challenges).length;
        int index = store.getDailyChallengeIndex();
        assertEquals(count, store.getSettingList("daily_challenges").size());
        assertTrue(index >= 0 && index < count);
        // A second call on the same day returns the same pick.
        assertEquals(index, store.getDailyChallengeIndex());

        ArrayList<String> flags = store.getSettingList("daily_challenges");
        for (int i = 0; i < count; i++) flags.set(i, i == 2 ? "0" : "1");
        store.saveListSetting("daily_challenges", flags);
        // Replacing the stored date forces a new pick; entry 2 is the only one still "0", so it is
        // the only open one and is chosen.
        store.setStringSetting("daily_challenges_date", "---");
        assertEquals(2, store.getDailyChallengeIndex());

        flags.set(2, "1");
        store.saveListSetting("daily_challenges", flags);
        store.setStringSetting("daily_challenges_date", "---");
        // With every flag "1" no challenge is open, and the pick is -1.
        assertEquals(-1, store.getDailyChallengeIndex());
    }

    @Test
    public void formatDuration() {
        // 5400000 ms is 90 minutes, shown as hours and minutes; 720000 ms is 12 minutes, with no
        // hour part; a negative value gives the error text.
        assertEquals("1 h 30 min", store.formatDuration(5400000));
        assertEquals("12 min", store.formatDuration(720000));
        assertEquals("Total time spent: Error", store.formatDuration(-1));
    }

    @Test
    public void countAllWordsCountsCards() {
        FolderStore folders = new FolderStore(RuntimeEnvironment.getApplication());
        // Counts cards over the languages in language_id_list: with none stored it gives 0, an
        // empty folder adds 0, and the German folder's two cards give 2.
        assertEquals(0, store.countAllWords());
        store.saveListSetting("language_id_list", list("en", "de"));
        folders.saveCards("Empty", "en", new ArrayList<Card>());
        folders.saveFolders("en", new ArrayList<>(Arrays.asList(new Folder("Empty", "en", false, "", -1, 0))));
        assertEquals(0, store.countAllWords());

        folders.saveCards("Two", "de", new ArrayList<>(Arrays.asList(card("a", "b", "1"), card("c", "d", "2"))));
        folders.saveFolders("de", new ArrayList<>(Arrays.asList(new Folder("Two", "de", false, "", -1, 0))));
        assertEquals(2, store.countAllWords());
    }

    @Test
    public void missingAndMalformedValues() {
        // Absent keys and unparsable values fall back to the given default, and an empty list
        // reads back as null, the same as an absent one.
        assertNull(store.getSettingList("absent"));
        assertEquals(3, store.getIntSetting("absent", 3));
        store.setStringSetting("n", "abc");
        assertEquals(3, store.getIntSetting("n", 3));
        assertEquals(4L, store.getLongSetting("n", 4L));
        store.saveListSetting("empty", new ArrayList<String>());
        assertNull(store.getSettingList("empty"));

        // A non-numeric count in today's card list makes the counts read 0 and the history null,
        // instead of failing.
        store.saveListSetting("app_base_data_cards_list", list(today, "0", "x", "en", "0", "0", "0", "0"));
        assertEquals(0, store.getCardCount(0));
        assertEquals(0, store.getCardsAnswered(-1));
        assertNull(store.getCardHistory(-1, 1));
        // A words list holding only the date counts as no words, both today and in total.
        store.saveListSetting("app_base_data_words_list", list(today));
        assertEquals(0, store.getWordsToday());
        assertEquals(0, store.getTotalWords());
    }
}
