package app.dialogs;

import android.app.Activity;

/**
 * Paces the interstitial ads: the learning screens report each step with sync(), and MainActivity
 * calls showAd() after each screen change. The ads stand-in (stubs/) serves no interstitial, so
 * there is nothing to pace or show.
 */
public class CardSyncer {

    public CardSyncer(Activity activity){
    }

    public void sync(){
    }

    public void showAd(){
    }
}
