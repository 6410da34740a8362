/*
 * Immutable record of a one-step challenge: its title, summary, reward and whether it is done are
 * all set once in the constructor and read back by the getters.
 */
package challenges;

import android.content.Context;

/**
 * A one-step challenge that earns its reward once done.
 */
public class SimpleChallenge {

    private final String title;
    private final String summary;
    private final int reward;
    private final boolean done;

    public SimpleChallenge(Context context, String title, String summary, int reward, boolean done) {
        this.title = title;
        this.summary = summary;
        this.reward = reward;
        this.done = done;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Returned unchanged whether or not the challenge is done.
     */
    public int getReward() {
        return reward;
    }

    public boolean isDone() {
        return done;
    }
}
