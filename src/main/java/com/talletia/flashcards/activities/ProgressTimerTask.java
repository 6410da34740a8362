/*
 * Animates a progress bar toward a target on a Timer: each run switches to the UI thread, raises
 * the bar by one until it reaches the target clamped to the bar's maximum, then cancels the timer.
 */
package com.talletia.flashcards.activities;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.Timer;
import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final MainActivity activity;
    final int progress;
    final NumberProgressBar bar;
    final Timer timer;

    ProgressTimerTask(MainActivity activity, int progress, NumberProgressBar bar, Timer timer){
        super();
        this.activity = activity;
        this.progress = progress;
        this.bar = bar;
        this.timer = timer;
    }

    @Override
    public void run() {

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){

                int p = progress;
                if (p > bar.getMax()){

                    p = bar.getMax();
                }
                if (bar.getProgress() < p){

                    bar.setProgress(bar.getProgress() + 1);
                }

                // Cancelling the whole timer, not just this task, stops any further ticks.
                if (bar.getProgress() == p){

                    timer.cancel();
                }
            }
        });
    }
}
