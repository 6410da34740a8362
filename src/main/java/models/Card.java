package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One flashcard: the words of the learned language, their translations, a note per word and per
 * translation, an association, and the card's learning state in the current session. The list
 * getters hand out copies, because FolderStore.joinFields rewrites the list it is given.
 */
public class Card implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A new card is asked this many times before it counts as known.
     */
    private static final int START_WEIGHT = 1;

    private final ArrayList<String> words;
    private final ArrayList<String> translations;
    private ArrayList<String> wordNotes = new ArrayList<>();
    private ArrayList<String> translationNotes = new ArrayList<>();
    private String association = "";
    private final String folder;
    private final String language;
    private final String id;

    private boolean selected = false;
    private boolean ignored = false;
    private int weight = START_WEIGHT;
    private int correct = 0;
    private int wrong = 0;
    private long lastLearned = 0;

    public Card(ArrayList<String> words, ArrayList<String> translations, String folder, String language, String id) {
        this.words = new ArrayList<>(words);
        this.translations = new ArrayList<>(translations);
        this.folder = folder;
        this.language = language;
        this.id = id;
    }

    public ArrayList<String> getWords() {
        return new ArrayList<>(words);
    }

    public ArrayList<String> getTranslations() {
        return new ArrayList<>(translations);
    }

    /**
     * One note per word: missing notes are given as "".
     */
    public ArrayList<String> getWordNotes() {
        return padded(wordNotes, words.size());
    }

    public void setWordNotes(ArrayList<String> wordNotes) {
        this.wordNotes = new ArrayList<>(wordNotes);
    }

    /**
     * One note per translation: missing notes are given as "".
     */
    public ArrayList<String> getTranslationNotes() {
        return padded(translationNotes, translations.size());
    }

    public void setTranslationNotes(ArrayList<String> translationNotes) {
        this.translationNotes = new ArrayList<>(translationNotes);
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association == null ? "" : association;
    }

    public String getFolder() {
        return folder;
    }

    public String getLanguage() {
        return language;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * How many more times the card is asked in this session; 0 when it is known.
     */
    public int getWeight() {
        return weight;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void ignore() {
        ignored = true;
    }

    /**
     * A correct answer at the first try: the card is asked once less.
     */
    public void markCorrect() {
        if (weight > 0) weight--;
        correct++;
        lastLearned = System.currentTimeMillis();
    }

    /**
     * A wrong answer (or a hint): the card is asked once more.
     */
    public void markIncorrect() {
        weight++;
        wrong++;
        lastLearned = System.currentTimeMillis();
    }

    public long getLastLearned() {
        return lastLearned;
    }

    public void setLastLearned(long lastLearned) {
        this.lastLearned = lastLearned;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    private static ArrayList<String> padded(ArrayList<String> list, int size) {
        ArrayList<String> copy = new ArrayList<>(list);
        while (copy.size() < size) copy.add("");
        return copy;
    }
}
