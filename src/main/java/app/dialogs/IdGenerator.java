package app.dialogs;

import java.util.UUID;

/**
 * Makes the ids of cards: one line of text, never empty, unique however fast it is called.
 */
public class IdGenerator {

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
