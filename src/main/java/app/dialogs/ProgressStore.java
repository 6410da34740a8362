/*
 * Keeps learning progress and app settings in one private "settings.list" file of alternating name
 * and value lines, and derives statistics, challenge progress, XP and level from it. List settings
 * are packed into a single value line by saveListSetting and unpacked by getSettingList. Per-day
 * records for words, cards, time and answered words are keyed by the getTodayDate string. Each
 * record method reads a list, updates or prepends a record, writes the whole file back, and then
 * rechecks the daily limit where needed. Nothing is cached, so each getter rereads the file.
 */
package app.dialogs;

import android.content.Context;
import android.widget.Toast;

import com.talletia.dictionary.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import challenges.Challenge;
import challenges.SimpleChallenge;
import models.Folder;

public class ProgressStore {

    /**
     * Used for private file access, resource lookups and toasts; it is the only field, so every
     * value comes from the settings file at call time.
     */
    private final Context context;

    public ProgressStore(Context context) {
        this.context = context;
    }

    /**
     * Counts the cards in all folders of all languages. Returns -1 on failure, distinct from 0 when
     * no language ids are stored.
     */
    public int countAllWords() {
        try {
            FolderStore folderStore = new FolderStore(context);
            ArrayList<String> languageIdList = getSettingList("language_id_list");
            // A missing list gives 0, and so does an empty one, because an empty list is saved as
            // an empty value and reads back as null.
            if (languageIdList == null) return 0;
            int words = 0;
            for (int i = 0; i < languageIdList.size(); i++)
                for (Folder folder : folderStore.loadFolders(languageIdList.get(i))) words += folder.getCardCount();
            return words;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getWordsToday() {
        try {
            // The words list holds pairs of date and total with the newest day first, so today's
            // total is the element right after today's date string.
            ArrayList<String> arrayList = getSettingList("app_base_data_words_list");
            if (arrayList == null) return 0;
            for (int i = 0; i < arrayList.size(); i += 2) {
                if (arrayList.get(i).equals(getTodayDate()))
                    return Integer.parseInt(arrayList.get(i + 1));
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void recordTimeSpent(String language, int cards, long time) {
        try {
            // Time records are eight fields each: date, the cards argument, milliseconds,
            // language, then four "0" fields. A record for today with the same cards value and
            // language has its time replaced, not added to, so time must be the full amount for
            // that key rather than an increment.
            boolean contains = false;
            ArrayList<String> timeList = getSettingList("app_base_data_time_list");
            if (timeList == null) timeList = new ArrayList<>();
            else for (int i = 0; i < timeList.size(); i += 8) {
                if (timeList.get(i).equals(getTodayDate()) &&
                        timeList.get(i + 1).equals("" + cards) &&
                        timeList.get(i + 3).equals(language)) {
                    timeList.set(i + 2, "" + time);
                    contains = true;
                }
            }
            // New records go to the front, which keeps every record starting at a multiple of 8
            // and puts the newest day first.
            if (!contains) {
                timeList.add(0, getTodayDate());
                timeList.add(1, "" + cards);
                timeList.add(2, "" + time);
                timeList.add(3, language);
                timeList.add(4, "0");
                timeList.add(5, "0");
                timeList.add(6, "0");
                timeList.add(7, "0");
            }
            saveListSetting("app_base_data_time_list", timeList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the daily limit is rechecked even when saving failed.
        updateDailyLimit();
    }

    public void recordWordLearned(int total) {
        try {
            ArrayList<String> arrayList = getSettingList("app_base_data_words_list");
            if (arrayList == null) arrayList = new ArrayList<>();
            // total replaces today's value rather than being added to it; a first entry for today
            // becomes a new date and total pair at the front.
            if (arrayList.contains(getTodayDate()))
                arrayList.set(arrayList.indexOf(getTodayDate()) + 1, "" + total);
            else {
                arrayList.add(0, getTodayDate());
                arrayList.add(1, "" + total);
            }
            saveListSetting("app_base_data_words_list", arrayList);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the words list is reset to empty, dropping every earlier day.
            saveListSetting("app_base_data_words_list", new ArrayList<>());
        }
        // Runs after the save so getWordsToday sees the new total. getDailyChallengeIndex also
        // creates the daily_challenges list if it is absent, before that list is read below.
        if (getWordsToday() >= 25) {
            int index = getDailyChallengeIndex();
            if (index == 3) { // word 25 challenge!
                ArrayList<String> dailyChallenges = getSettingList("daily_challenges");
                if (dailyChallenges.get(index).equals("0")) {
                    dailyChallenges.set(index, "1");
                    Toast.makeText(context, getResString(R.string.challenge_complete) + " " + getResString(R.string.daily_challenge), Toast.LENGTH_LONG).show();
                    saveListSetting("daily_challenges", dailyChallenges);
                }
            }
        }
    }

    public void recordCardAnswer(String language, int cards) {
        try {
            int i = -1;
            // Card records use the same eight-field layout as time records, with the answer count
            // in field 2. A match is on date, cards value and language, as in recordTimeSpent. i
            // ends as the last old count, and it stays -1 when there is no record for today.
            ArrayList<String> arrayList = getSettingList("app_base_data_cards_list");
            if (arrayList == null) arrayList = new ArrayList<>();
            else for (int y = 0; y < arrayList.size(); y += 8) {
                if (arrayList.get(y).equals(getTodayDate()) && arrayList.get(y + 1).equals("" + cards) && arrayList.get(y + 3).equals(language)) {
                    i = Integer.parseInt(arrayList.get(y + 2));
                    arrayList.set(y + 2, "" + (i + 1));
                }
            }
            // With no match for today, a new record starts at one answer, in the same field order
            // as a time record.
            if (i == -1) {
                arrayList.add(0, getTodayDate());
                arrayList.add(1, "" + cards);
                arrayList.add(2, "1");
                arrayList.add(3, language);
                arrayList.add(4, "0");
                arrayList.add(5, "0");
                arrayList.add(6, "0");
                arrayList.add(7, "0");
            }
            saveListSetting("app_base_data_cards_list", arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rechecked after every answer, since 100 answers is one of the two daily-limit
        // conditions.
        updateDailyLimit();
    }

    public void recordWordDone(String language, int listId, boolean knew) {
        try {
            ArrayList<String> wordDoneList = getSettingList("app_base_data_word_done_list");
            if (wordDoneList == null) wordDoneList = new ArrayList<>();
            // Each call prepends a new record without matching an old one: date, "true" or "false"
            // for whether the word was known, language, list id, then four "0" fields. Language
            // sits in field 2 here, unlike time and card records, and the accuracy methods read it
            // there.
            wordDoneList.add(0, getTodayDate());
            wordDoneList.add(1, knew + "");
            wordDoneList.add(2, language);
            wordDoneList.add(3, listId + "");
            wordDoneList.add(4, "0");
            wordDoneList.add(5, "0");
            wordDoneList.add(6, "0");
            wordDoneList.add(7, "0");
            saveListSetting("app_base_data_word_done_list", wordDoneList);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the whole word-done list is reset to empty.
            saveListSetting("app_base_data_word_done_list", new ArrayList<>());
        }
    }

    private String getResString(int resId) {
        return context.getString(resId);
    }

    /**
     * Counts a completed daily limit at most once per day. Today's answers across all card records
     * must reach 100, and today's time across all time records must reach 12 min (720,000 ms). The
     * stored last-completed date blocks a second count on the same day, and the counter is the
     * progress value of the last challenge in buildChallenges.
     */
    private void updateDailyLimit() {
        if (!getTodayDate().equals(getStringSetting("daily_limit_last_completed", ""))) {
            if (getCardCount(-1) >= 100) {
                if (getTimeSpent(-1) >= 12 * 60 * 1000) {
                    setStringSetting("daily_limit_last_completed", getTodayDate());
                    setIntSetting("daily_limit_completed", getIntSetting("daily_limit_completed", 0) + 1);
                }
            }
        }
    }

    /**
     * Two one-off challenges with rewards 999 and 75; their done state is read from boolean
     * settings stored as 0 or 1, so they add to getTotalXp only once set.
     */
    public ArrayList<SimpleChallenge> buildSpecialChallenges() {
        ArrayList<SimpleChallenge> challenges = new ArrayList<>();
        challenges.add(new SimpleChallenge(context, getResString(R.string.challenge_easteregg), getResString(R.string.challenge_easteregg_summary), 999, getBooleanSetting("x_challenge_easteregg", false)));
        challenges.add(new SimpleChallenge(context, getResString(R.string.challenge_signin), getResString(R.string.challenge_signin_summary), 75, getBooleanSetting("x_challenge_signin", false)));
        return challenges;
    }

    /**
     * XP is the earned XP of each tiered challenge, plus the reward of each done special
     * challenge, plus daily_challenge_xp for each "1" in the daily challenge flags. For example,
     * two completed daily entries and a done sign-in challenge add 2 times daily_challenge_xp plus
     * 75 on top of the tiered XP.
     */
    public int getTotalXp() {
        int currentXp = 0;
        ArrayList<Challenge> challenges = buildChallenges();
        for (int i = 0; i < challenges.size(); i++) currentXp += challenges.get(i).getEarnedXp();
        ArrayList<SimpleChallenge> simpleChallenges = buildSpecialChallenges();
        for (int i = 0; i < simpleChallenges.size(); i++) {
            if (simpleChallenges.get(i).isDone())
                currentXp += simpleChallenges.get(i).getReward();
        }
        ArrayList<String> dailyChallenges = getSettingList("daily_challenges");
        if (dailyChallenges != null)
            for (int i = 0; i < dailyChallenges.size(); i++) {
                if (dailyChallenges.get(i).equals("1"))
                    currentXp += context.getResources().getInteger(R.integer.daily_challenge_xp);
            }
        return currentXp;
    }

    /**
     * Returns one percentage per day, index 0 for today and index i for i days back, moving the
     * clock back 86,400,000 ms (24 h) per step. A languageId of -1 counts all word-done records;
     * any other value must equal field 3, which recordWordDone fills with the list id. Example:
     * three records today with two "true" give 2 / 3 × 100 ≈ 66.7, and a day without records gives
     * 0. Returns an empty list for days of 0 or less and null on failure.
     */
    public ArrayList<Double> getAccuracyHistory(int languageId, int days) {
        try {
            double knew;
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date myDate = Calendar.getInstance().getTime();
            ArrayList<String> arrayList = getSettingList("app_base_data_word_done_list");
            if (arrayList == null) arrayList = new ArrayList<>();
            ArrayList<Double> accuracyHistory = new ArrayList<>();
            for (int i = 0; i < days; i++) {
                String today = df.format(myDate);
                accuracyHistory.add(i, 0.);
                if (languageId == -1) {
                    knew = 0.;
                    int wordsLearned = 0;
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today)) {
                            // Boolean.parseBoolean treats any text other than "true", ignoring
                            // case, as not known.
                            int knewWord = Boolean.parseBoolean(arrayList.get(i2 + 1)) ? 1 : 0;
                            knew += knewWord;
                            wordsLearned++;
                        }
                    }
                    knew = (wordsLearned > 0 ? knew / wordsLearned : 0) * 100;
                } else {
                    knew = 0.;
                    int wordsLearned = 0;
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today) && arrayList.get(i2 + 3).equals(languageId + "")) {
                            int knewWord = Boolean.parseBoolean(arrayList.get(i2 + 1)) ? 1 : 0;
                            knew += knewWord;
                            wordsLearned++;
                        }
                    }
                    knew = (wordsLearned > 0 ? knew / wordsLearned : 0) * 100;
                }
                accuracyHistory.set(i, knew);
                myDate.setTime(myDate.getTime() - 86400000);
            }
            return accuracyHistory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getAccuracyHistory but filters on the language string in field 2, with "xx"
     * selecting every language.
     */
    public ArrayList<Double> getAccuracyHistoryByType(String language, int days) {
        try {
            double knew;
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date myDate = Calendar.getInstance().getTime();
            ArrayList<String> arrayList = getSettingList("app_base_data_word_done_list");
            if (arrayList == null) arrayList = new ArrayList<>();
            ArrayList<Double> accuracyHistory = new ArrayList<>();
            for (int i = 0; i < days; i++) {
                String today = df.format(myDate);
                accuracyHistory.add(i, 0.);
                if (language.equals("xx")) {
                    int wordsLearned = 0;
                    knew = 0.;
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today)) {
                            boolean done = Boolean.parseBoolean(arrayList.get(i2 + 1));
                            knew += done ? 1 : 0;
                            wordsLearned++;
                        }
                    }
                    knew = (wordsLearned > 0 ? knew / wordsLearned : 0) * 100;
                } else {
                    int wordsLearned = 0;
                    knew = 0.;
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today) && arrayList.get(i2 + 2).equals(language)) {
                            boolean done = Boolean.parseBoolean(arrayList.get(i2 + 1));
                            knew += done ? 1 : 0;
                            wordsLearned++;
                        }
                    }
                    knew = (wordsLearned > 0 ? knew / wordsLearned : 0) * 100;
                }
                accuracyHistory.set(i, knew);
                myDate.setTime(myDate.getTime() - 86400000);
            }
            return accuracyHistory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts at level 1 and adds one for each threshold in level_xp that the total XP reaches.
     * With thresholds {100, 300, 600} and 450 XP, two are reached and the level is 3. Every entry
     * is checked, so the count does not depend on the array being sorted.
     */
    public int getLevel() {
        int currentXp = getTotalXp();
        int levelXp[] = context.getResources().getIntArray(R.array.level_xp);
        int level = 1;
        for (int i = 0; i < levelXp.length; i++) if (currentXp >= levelXp[i]) level++;
        return level;
    }

    /**
     * Returns the threshold at index level - 1, so in the example above level 3 gives 600. Past
     * the last threshold it stays at the last one.
     */
    public int getLevelXp() {
        int levelXp[] = context.getResources().getIntArray(R.array.level_xp);
        return levelXp[Math.min(getLevel(), levelXp.length) - 1];
    }

    /**
     * Unpacks a value written by saveListSetting. The first and last characters, the brackets from
     * ArrayList.toString, are dropped and the rest is split on ";", so "[a;b;c]" becomes a, b, c.
     * An empty list was saved as an empty value, and substring then throws, so it reads back as
     * null just like a missing name. A new list is built on each call, so callers may change it
     * before saving.
     */
    public ArrayList<String> getSettingList(String variable) {
        try {
            String value;
            ArrayList<String> arrayList = readListFile("settings");
            if (arrayList == null) return null;
            if (arrayList.contains(variable)) {
                value = arrayList.get(arrayList.indexOf(variable) + 1);
                if (value == null) return null;
                arrayList = new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split(";")));
            } else return null;
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Booleans are stored as 1 or 0; any stored number other than 1 reads as false, and an
     * unparsable value falls back to the default inside getIntSetting.
     */
    public boolean getBooleanSetting(String variable, boolean defaultVal) {
        try {
            return getIntSetting(variable, defaultVal ? 1 : 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVal;
        }
    }

    /**
     * Sums the answer counts in field 2 of card records for each day, newest first, stepping back
     * as in getAccuracyHistory. A languageId of -1 takes every record; any other id must equal
     * field 1, the cards value given to recordCardAnswer.
     */
    public ArrayList<Double> getCardHistory(int languageId, int days) {
        try {
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date myDate = Calendar.getInstance().getTime();
            ArrayList<String> arrayList = getSettingList("app_base_data_cards_list");
            if (arrayList == null) arrayList = new ArrayList<>();
            ArrayList<Double> cardHistory = new ArrayList<>();
            for (int i = 0; i < days; i++) {
                String today = df.format(myDate);
                cardHistory.add(i, 0.);
                if (languageId == -1) {
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today))
                            cardHistory.set(i, cardHistory.get(i) + Double.parseDouble(arrayList.get(i2 + 2)));
                    }
                } else {
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today) && arrayList.get(i2 + 1).equals(languageId + ""))
                            cardHistory.set(i, cardHistory.get(i) + Double.parseDouble(arrayList.get(i2 + 2)));
                    }
                }
                myDate.setTime(myDate.getTime() - 86400000);
            }
            return cardHistory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getCardHistory but matches the language in field 3, with "xx" meaning all
     * languages.
     */
    public ArrayList<Double> getCardHistoryByType(String language, int days) {
        try {
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date myDate = Calendar.getInstance().getTime();
            ArrayList<String> arrayList = getSettingList("app_base_data_cards_list");
            if (arrayList == null) arrayList = new ArrayList<>();
            ArrayList<Double> cardHistory = new ArrayList<>();
            for (int i = 0; i < days; i++) {
                String today = df.format(myDate);
                cardHistory.add(i, 0.);
                if (language.equals("xx")) {
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today))
                            cardHistory.set(i, cardHistory.get(i) + Double.parseDouble(arrayList.get(i2 + 2)));
                    }
                } else {
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today) && arrayList.get(i2 + 3).equals(language))
                            cardHistory.set(i, cardHistory.get(i) + Double.parseDouble(arrayList.get(i2 + 2)));
                    }
                }
                myDate.setTime(myDate.getTime() - 86400000);
            }
            return cardHistory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For -1, the first pass of the outer loop returns the sum of today's answers over every
     * record, so the outer loop never goes further; an empty list falls through to 0. For another
     * id, the first record for today whose field 1 equals the id is returned on its own. That is
     * the newest such record, since records are prepended.
     */
    public int getCardCount(int languageId) {
        try {
            ArrayList<String> arrayList = getSettingList("app_base_data_cards_list");
            if (arrayList == null) return 0;
            for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                if (languageId == -1) {
                    int cards = 0;
                    for (int i = 0; i < arrayList.size(); i += 8) {
                        if (arrayList.get(i).equals(getTodayDate())) {
                            cards += Integer.parseInt(arrayList.get(i + 2));
                        }
                    }
                    return cards;
                } else if (arrayList.get(i2).equals(getTodayDate()) && arrayList.get(i2 + 1).equals(languageId + ""))
                    return Integer.parseInt(arrayList.get(i2 + 2));
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds the six tiered challenges, each from resource thresholds, the shared challenge_xp
     * rewards and a current progress value. The progress values are total words, answers with
     * cards value 0, answers with cards value 3, total minutes spent, voice answers and completed
     * daily limits.
     */
    public ArrayList<Challenge> buildChallenges() {
        ArrayList<Challenge> challenges = new ArrayList<>();
        challenges.add(new Challenge(context, getResString(R.string.challenge_words), getResString(R.string.challenge_words_summary),
                context.getResources().getIntArray(R.array.challenge_words),
                context.getResources().getIntArray(R.array.challenge_xp),
                getTotalWords()));
        challenges.add(new Challenge(context, getResString(R.string.challenge_cards), getResString(R.string.challenge_cards_summary),
                context.getResources().getIntArray(R.array.challenge_cards),
                context.getResources().getIntArray(R.array.challenge_xp),
                getCardsAnswered(0)));
        challenges.add(new Challenge(context, getResString(R.string.challenge_cards_2), getResString(R.string.challenge_cards_2_summary),
                context.getResources().getIntArray(R.array.challenge_cards),
                context.getResources().getIntArray(R.array.challenge_xp),
                getCardsAnswered(3)));
        challenges.add(new Challenge(context, getResString(R.string.challenge_time), getResString(R.string.challenge_time_summary),
                context.getResources().getIntArray(R.array.challenge_time),
                context.getResources().getIntArray(R.array.challenge_xp),
                Integer.parseInt("" + getTotalTime(-1) / 60000)));
        challenges.add(new Challenge(context, getResString(R.string.challenge_voice), getResString(R.string.challenge_voice_summary),
                context.getResources().getIntArray(R.array.challenge_voice),
                context.getResources().getIntArray(R.array.challenge_xp),
                getIntSetting("total_voice_answers", 0)));
        challenges.add(new Challenge(context, getResString(R.string.challenge_student), getResString(R.string.challenge_student_summary),
                context.getResources().getIntArray(R.array.challenge_student),
                context.getResources().getIntArray(R.array.challenge_xp),
                getIntSetting("daily_limit_completed", 0)));
        return challenges;
    }

    /**
     * Reads the private file named filename plus ".list", one element per line. Returns null when
     * the file is missing or unreadable, and callers treat that as unset.
     */
    public ArrayList<String> readListFile(String filename) {
        try {
            FileInputStream inputStream = context.openFileInput(filename + ".list");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            ArrayList<String> arrayList = new ArrayList<>();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                arrayList.add(line);
            }
            bufferedReader.close();
            inputStream.close();
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Packs the list into one line. ArrayList.toString gives "[a, b]"; semicolons inside items are
     * removed first so they cannot be taken for separators, and then ", " becomes ";", giving
     * "[a;b]". An item that itself contains ", " is split into two items when read back. The value
     * replaces the line after the name, or a new name and value pair is added at the top of the
     * file.
     */
    public void saveListSetting(String variable, ArrayList<String> list) {
        try {
            String value = "";
            if (list.size() != 0)
                value = list.toString().replace(";", "").replace(", ", ";");
            ArrayList<String> arrayList = readListFile("settings");
            if (arrayList == null) arrayList = new ArrayList<>();
            if (arrayList.contains(variable)) {
                int i = arrayList.indexOf(variable) + 1;
                arrayList.remove(i);
                arrayList.add(i, value);
            } else {
                arrayList.add(0, variable);
                arrayList.add(1, value);
            }
            writeListFile("settings", arrayList);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the settings file is rewritten empty, which drops every stored
            // setting and list.
            writeListFile("settings", new ArrayList<>());
        }
    }

    /**
     * Values are stored as text; a missing or unparsable value returns the default.
     */
    public int getIntSetting(String variable, int defaultVal) {
        try {
            return Integer.parseInt(getStringSetting(variable, defaultVal + ""));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVal;
        }
    }

    public long getLongSetting(String variable, long defaultVal) {
        try {
            return Long.parseLong(getStringSetting(variable, defaultVal + ""));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVal;
        }
    }

    public void setBooleanSetting(String variable, Boolean value) {
        setIntSetting(variable, value ? 1 : 0);
    }

    public void setIntSetting(String variable, int value) {
        setStringSetting(variable, "" + value);
    }

    public void setLongSetting(String variable, long value) {
        setStringSetting(variable, "" + value);
    }

    /**
     * Settings form a flat list of name and value lines, so a value must not contain a line break,
     * or every later pair would be read shifted by one. An existing name keeps its place, and a
     * new name and value are inserted at the top.
     */
    public void setStringSetting(String variable, String value) {
        try {
            ArrayList<String> arrayList = readListFile("settings");
            if (arrayList == null) arrayList = new ArrayList<>();
            if (arrayList.contains(variable)) {
                int i = arrayList.indexOf(variable) + 1;
                arrayList.remove(i);
                arrayList.add(i, value);
            } else {
                arrayList.add(0, variable);
                arrayList.add(1, value);
            }
            writeListFile("settings", arrayList);
        } catch (Exception e) {
            e.printStackTrace();
            // Same reset as in saveListSetting: the settings file is rewritten empty.
            writeListFile("settings", new ArrayList<>());
        }
    }

    /**
     * Overwrites the file named filename plus ".list" with one line per element. Returns false for
     * a null list or any write error, and true otherwise. Both this writer and readListFile use
     * the platform default charset.
     */
    public boolean writeListFile(String filename, ArrayList<String> list) {
        if (list == null) return false;
        try {
            FileOutputStream outputStream = context.openFileOutput(filename + ".list", Context.MODE_PRIVATE);
            for (int i = 0; i < list.size(); i++)
                outputStream.write((list.get(i) + "\n").getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the line after the first line equal to the name, or the default when the file, the
     * name or that line is missing. An index past the end throws and is caught, which also gives
     * the default.
     */
    public String getStringSetting(String variable, String defaultVal) {
        try {
            String value;
            ArrayList<String> arrayList = readListFile("settings");
            if (arrayList == null) return defaultVal;
            if (arrayList.contains(variable)) {
                value = arrayList.get(arrayList.indexOf(variable) + 1);
                if (value == null) return defaultVal;
            } else return defaultVal;
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVal;
        }
    }

    /**
     * Gives the per-day sum of the milliseconds in field 2 of time records, newest day first. A
     * languageId of -1 takes all records; any other id must equal field 1. Values stay in
     * milliseconds, so records of 60,000 and 90,000 on one day give 150000.0.
     */
    public ArrayList<Double> getTimeHistory(int languageId, int days) {
        try {
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date myDate = Calendar.getInstance().getTime();
            ArrayList<String> arrayList = getSettingList("app_base_data_time_list");
            if (arrayList == null) arrayList = new ArrayList<>();
            ArrayList<Double> timeHistory = new ArrayList<>();
            for (int i = 0; i < days; i++) {
                String today = df.format(myDate);
                timeHistory.add(i, 0.);
                if (languageId == -1) {
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today))
                            timeHistory.set(i, timeHistory.get(i) + Long.parseLong(arrayList.get(i2 + 2)));
                    }
                } else {
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today) && arrayList.get(i2 + 1).equals(languageId + ""))
                            timeHistory.set(i, timeHistory.get(i) + Double.parseDouble(arrayList.get(i2 + 2)));
                    }
                }
                myDate.setTime(myDate.getTime() - 86400000);
            }
            return timeHistory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getTimeHistory but matches the language in field 3, with "xx" meaning all
     * languages.
     */
    public ArrayList<Double> getTimeHistoryByType(String language, int days) {
        try {
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date myDate = Calendar.getInstance().getTime();
            ArrayList<String> arrayList = getSettingList("app_base_data_time_list");
            if (arrayList == null) arrayList = new ArrayList<>();
            ArrayList<Double> timeHistory = new ArrayList<>();
            for (int i = 0; i < days; i++) {
                String today = df.format(myDate);
                timeHistory.add(i, 0.);
                if (language.equals("xx")) {
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today))
                            timeHistory.set(i, timeHistory.get(i) + Double.parseDouble(arrayList.get(i2 + 2)));
                    }
                } else {
                    for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                        if (arrayList.get(i2).equals(today) && arrayList.get(i2 + 3).equals(language))
                            timeHistory.set(i, timeHistory.get(i) + Double.parseDouble(arrayList.get(i2 + 2)));
                    }
                }
                myDate.setTime(myDate.getTime() - 86400000);
            }
            return timeHistory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces settings.list with the raw text, so text returned by readSettingsFile and written
     * back yields the same lines.
     */
    public boolean writeSettingsFile(String text) {
        try {
            FileOutputStream outputStream = context.openFileOutput("settings.list", Context.MODE_PRIVATE);
            outputStream.write(text.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Splits milliseconds into whole hours and leftover minutes and drops the seconds. For
     * example, 5,400,000 gives "1 h 30 min" and 2,700,000 gives "45 min". A value of -1 gives the
     * error label instead.
     */
    public String formatDuration(long time) {
        if (time != -1) {
            long hours = time / (1000 * 60 * 60);
            long minutes = (time % (1000 * 60 * 60)) / (1000 * 60);
            return hours < 1 ? minutes + " min" : hours + " h " + minutes + " min";
        }
        return context.getString(R.string.total_time_spent) + ": " + context.getString(R.string.error);
    }

    /**
     * Sums answers over all days, unlike getCardCount, which sums only today. A languageId of -1
     * takes every record; any other id must equal field 1.
     */
    public int getCardsAnswered(int languageId) {
        try {
            int cards = 0;
            String value;
            ArrayList<String> arrayList = getSettingList("app_base_data_cards_list");
            if (arrayList == null) return 0;
            for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                if (languageId == -1)
                    value = arrayList.get(i2 + 2);
                else {
                    if (arrayList.get(i2 + 1).equals(languageId + ""))
                        value = arrayList.get(i2 + 2);
                    else continue;
                }
                cards += Integer.parseInt(value);
            }
            return cards;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same rules as getCardCount, applied to milliseconds in the time list, except that a record
     * for one id must also be in the current "language", as recordTimeSpent matches it.
     */
    public long getTimeSpent(int languageId) {
        try {
            ArrayList<String> arrayList = getSettingList("app_base_data_time_list");
            if (arrayList == null) return 0;
            for (int i2 = 0; i2 < arrayList.size(); i2 += 8) {
                if (languageId == -1) {
                    long time = 0;
                    for (int i = 0; i < arrayList.size(); i += 8) {
                        if (arrayList.get(i).equals(getTodayDate())) {
                            time += Long.parseLong(arrayList.get(i + 2));
                        }
                    }
                    return time;
                } else if (arrayList.get(i2).equals(getTodayDate()) && arrayList.get(i2 + 1).equals(languageId + "")
                        && arrayList.get(i2 + 3).equals(getStringSetting("language", "")))
                    return Long.parseLong(arrayList.get(i2 + 2));
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Gives total milliseconds over all days. A languageId of -1 sums every record; any other id
     * must equal field 1.
     */
    public long getTotalTime(int languageId) {
        try {
            long totalTime;
            String value;
            ArrayList<String> arrayList = getSettingList("app_base_data_time_list");
            if (arrayList == null) return 0;
            totalTime = 0;
            for (int i = 0; i < arrayList.size(); i += 8) {
                if (languageId == -1)
                    value = arrayList.get(i + 2);
                else {
                    if (arrayList.get(i + 1).equals(languageId + ""))
                        value = arrayList.get(i + 2);
                    else continue;
                }
                totalTime += Long.parseLong(value);
            }
            return totalTime;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Adds the stored total of every date and total pair, so each day contributes the last total
     * recorded for it.
     */
    public int getTotalWords() {
        try {
            int words = 0;
            ArrayList<String> arrayList = getSettingList("app_base_data_words_list");
            if (arrayList == null) return 0;
            for (int i = 0; i < arrayList.size(); i += 2)
                words += Integer.parseInt(arrayList.get(i + 1));
            return words;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the whole file as one string with "\n" after each line, or null on any failure,
     * without logging it.
     */
    public String readSettingsFile() {
        try {
            FileInputStream inputStream = context.openFileInput("settings.list");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String text = "";
            String line;
            while ((line = bufferedReader.readLine()) != null)
                text += line + "\n";
            bufferedReader.close();
            inputStream.close();
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the daily challenge flags on first use, one "0" per entry in the daily_challenges
     * string array. Once per date it picks the active challenge and stores its index; later calls
     * on the same day return the stored index.
     */
    public int getDailyChallengeIndex() {
        ArrayList<String> dailyChallenges = getSettingList("daily_challenges");
        if (dailyChallenges == null) {
            dailyChallenges = new ArrayList<>();
            for (int i = 0; i < context.getResources().getStringArray(R.array.daily_challenges).length; i++)
                dailyChallenges.add("0");
            saveListSetting("daily_challenges", dailyChallenges);
        }
        String date = getStringSetting("daily_challenges_date", "---");
        if (!date.equals(getTodayDate())) {
            setStringSetting("daily_challenges_date", getTodayDate());
            int index = -1;
            int count = 0;
            // Only entries still "0" can be picked. With one left it is taken directly. With
            // several left, random indexes are drawn until one that is "0" comes up, and the loop
            // ends because at least two exist. With none left, the stored index is -1.
            for (int i = 0; i < dailyChallenges.size(); i++) if (dailyChallenges.get(i).equals("0")) count++;
            if (count != 0) {
                if (count == 1) {
                    index = dailyChallenges.indexOf("0");
                } else {
                    Random random = new Random();
                    do {
                        index = random.nextInt(dailyChallenges.size());
                    } while (dailyChallenges.get(index).equals("1"));
                }
            }
            setIntSetting("daily_challenges_int", index);
        }
        // The default 0 applies only if no index was ever stored.
        return getIntSetting("daily_challenges_int", 0);
    }

    /**
     * Every per-day record and date setting uses this month/day/year string in the English locale
     * as its key, compared by string equality, so a different pattern would not match records
     * written earlier.
     */
    public String getTodayDate() {
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        return df.format(Calendar.getInstance().getTime());
    }
}
