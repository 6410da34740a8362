package tasks;

import android.app.Activity;

import app.dialogs.ProgressStore;

/**
 * Work done by SplashScreen before MainActivity opens.
 */
public class StartupTasks {

    /**
     * Records the first start once; StatisticsActivity reads it as the start of "since first
     * start".
     */
    public static void run(Activity activity){
        ProgressStore settings = new ProgressStore(activity);
        if (settings.getLongSetting("app_first_start", 0) == 0)
            settings.setLongSetting("app_first_start", System.currentTimeMillis());
    }
}
