package app.dialogs;

import android.app.Activity;

/**
 * Paces the interstitial ads: the learning screens count each step with sync(), and every
 * STEPS_PER_AD-th step, like each screen change in MainActivity, is a point where one may show.
 * The ads stand-in (stubs/) serves no interstitial, so none is ever shown.
 */
public class CardSyncer {

    private static final int STEPS_PER_AD = 20;

    private int steps = 0;

    public CardSyncer(Activity activity){
    }

    public void sync(){
        steps++;
        if (steps % STEPS_PER_AD == 0)
            showAd();
    }

    /**
     * Shows a loaded interstitial; there is none to show.
     */
    public void showAd(){
    }
}
