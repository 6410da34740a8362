package app.dialogs;

import android.content.Context;

/**
 * Tells Android's backup service that the app's data changed, so the next backup pass includes it.
 */
public class BackupManager {

    public BackupManager(Context context){
        new android.app.backup.BackupManager(context).dataChanged();
    }
}
