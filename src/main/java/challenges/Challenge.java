package challenges;

import android.content.Context;

/**
 * A challenge with levels: each threshold the current value reaches is one level done and earns
 * the XP at the same index. Level 0 means no threshold is reached yet.
 */
public class Challenge {

    private final String title;
    private final String summary;
    private final int[] thresholds;
    private final int[] xp;
    private final int progress;

    public Challenge(Context context, String title, String summary, int[] thresholds, int[] xp, int progress) {
        this.title = title;
        this.summary = summary;
        this.thresholds = thresholds;
        this.xp = xp;
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Holds an "X" for the target value.
     */
    public String getSummary() {
        return summary;
    }

    public int getLevel() {
        int level = 0;
        for (int threshold : thresholds) if (progress >= threshold) level++;
        return level;
    }

    public int getMaxLevel() {
        return thresholds.length;
    }

    /**
     * The value that completes the given level (0 is the first).
     */
    public int getThreshold(int level) {
        return thresholds[level];
    }

    /**
     * The value the next level needs; 0 when every level is done.
     */
    public int getNextThreshold() {
        return getLevel() < thresholds.length ? thresholds[getLevel()] : 0;
    }

    /**
     * The XP the next level earns; 0 when every level is done.
     */
    public int getReward() {
        return getLevel() < xp.length ? xp[getLevel()] : 0;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The XP of every level done.
     */
    public int getEarnedXp() {
        int earned = 0;
        for (int i = 0; i < getLevel() && i < xp.length; i++) earned += xp[i];
        return earned;
    }
}
