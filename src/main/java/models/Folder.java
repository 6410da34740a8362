package models;

import java.util.Random;

/**
 * A folder of cards in one language, as listed in "<languageId>\folders.list", with its share
 * state (shared, share code, time of the last upload).
 */
public class Folder {

    private static final String CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private String name;
    private final String languageId;
    private final boolean hidden;
    private final String tag;
    private final int cardCount;
    private final long createdAt;
    private long lastUsed = -1;
    private long extra = -1;

    private boolean shared = false;
    private String shareCode = "";
    private long sharedTime = -1;

    public Folder(String name, String languageId, boolean hidden, String tag, int cardCount, long createdAt) {
        this.name = name;
        this.languageId = languageId;
        this.hidden = hidden;
        this.tag = tag;
        this.cardCount = cardCount;
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguageId() {
        return languageId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getTag() {
        return tag;
    }

    /**
     * -1 for a folder that was just made and not loaded yet.
     */
    public int getCardCount() {
        return cardCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public void setExtra(long extra) {
        this.extra = extra;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * A folder without a share code gets a new one of six letters and digits.
     */
    public String getShareCode() {
        if (shareCode == null || shareCode.length() != 6) {
            Random random = new Random();
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
            shareCode = code.toString();
        }
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    /**
     * -1 while the folder has never been uploaded.
     */
    public long getSharedTime() {
        return sharedTime;
    }

    public void setSharedTime(long sharedTime) {
        this.sharedTime = sharedTime;
    }
}
