/*
 * Runs when a backup row is picked: it snapshots the current local settings and folders, then asks
 * whether to restore, keep or remove that backup.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.talletia.dictionary.R;

class BackupUserSelectListener implements DialogInterface.OnClickListener {
    final UserBackupQueryCallback query;

    BackupUserSelectListener(UserBackupQueryCallback query){
        this.query = query;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Taken before any restore starts so that BackupRestoreListener can write them back if the
        // restore fails.
        String current_settings = query.activity.settings.readSettingsFile();
        String current_folders = query.activity.folderStore.exportAllLanguages();

        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(query.activity);
        // The tapped position which becomes the index into the callback's parallel lists, so yes
        // and remove both act on the document named in the message.
        builder
                .setTitle("Restore")
                .setMessage("Do you want to restore data from " + query.emails.get(which) + " ?")
                .setPositiveButton(R.string.yes, new BackupRestoreListener(this, which, current_settings, current_folders))
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.remove, new BackupRemoveListener(this, which))
        ;
        builder.show();
    }
}
