package app.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the microphone permission (RECORD_AUDIO) for speech input. Constructing it
 * asks for nothing.
 */
public class Logger {

    private static final int REQUEST_RECORD_AUDIO = 1;

    private final Activity activity;

    public Logger(Activity activity){
        this.activity = activity;
    }

    public boolean hasPermission(){
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * No activity handles the answer; the user taps the microphone again once it is granted.
     */
    public void requestPermission(){
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
    }
}
