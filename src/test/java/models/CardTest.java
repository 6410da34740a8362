package models;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.dialogs.FolderStore;
import items.FolderInfo;

import org.junit.Test;

public class CardTest {

    private static Card card(String word) {
        return new Card(new ArrayList<>(Arrays.asList(word)), new ArrayList<>(Arrays.asList("t")), "f", "en", word);
    }

    private static boolean sessionOver(Card... cards) {
        for (Card c : cards) if (c.getWeight() > 0 && !c.isIgnored()) return false;
        return true;
    }

    @Test
    public void sessionEndsWhenEveryCardIsKnownOrIgnored() {
        Card known = card("a"), missed = card("b"), skipped = card("c");
        assertTrue(known.getWeight() > 0);

        known.markCorrect();
        missed.markIncorrect();
        skipped.ignore();
        assertEquals(0, known.getWeight());
        assertFalse(sessionOver(known, missed, skipped));

        int asked = 0;
        while (missed.getWeight() > 0) { missed.markCorrect(); asked++; }
        assertTrue(asked > 1);
        assertTrue(sessionOver(known, missed, skipped));
        assertEquals(asked, missed.getCorrect());
        assertEquals(1, missed.getWrong());
        assertTrue(missed.getLastLearned() > 0);
    }

    @Test
    public void listsSurviveJoinFieldsAndTheWebImportCache() throws Exception {
        Card card = new Card(new ArrayList<>(Arrays.asList("a,b", "")), new ArrayList<>(Arrays.asList("c")), "f", "en", "1");
        new FolderStore(null).joinFields(card.getWords());
        assertEquals(Arrays.asList("a,b", ""), card.getWords());
        assertEquals(Arrays.asList("", ""), card.getWordNotes());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new ArrayList<>(Arrays.asList(card)));
        out.writeObject(new ArrayList<>(Arrays.asList(new FolderInfo("Food", "Meals", "food"))));
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(Arrays.asList("c"), ((ArrayList<Card>) in.readObject()).get(0).getTranslations());
        assertEquals("Meals", ((ArrayList<FolderInfo>) in.readObject()).get(0).getDescription());
    }
}
