/*
 * Positive-button handler that replaces the local settings and language folders with the chosen
 * backup. If either write fails, it writes back the snapshot taken before the confirmation dialog
 * opened.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;

import com.talletia.dictionary.R;

class BackupRestoreListener implements DialogInterface.OnClickListener {
    final BackupUserSelectListener parent;
    final int index;
    /**
     * Settings text and exported folders captured by BackupUserSelectListener before the
     * confirmation dialog appeared; they are used only to undo a failed restore.
     */
    final String settingsBackup, languagesBackup;

    BackupRestoreListener(BackupUserSelectListener parent, int index, String settingsBackup, String languagesBackup){
        this.parent = parent;
        this.index = index;
        this.settingsBackup = settingsBackup;
        this.languagesBackup = languagesBackup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The && means folders are restored only after the settings write succeeds; a settings
        // failure goes straight to the rollback.
        if (parent.query.activity.settings.writeSettingsFile(parent.query.settingsFiles.get(index))
                && parent.query.activity.folderStore.restoreBackup(parent.query.foldersFiles.get(index))){
            parent.query.activity.showBackupRestoreSuccess();
        } else {
            // put back the data that was there before the restore
            if (parent.query.activity.settings.writeSettingsFile(settingsBackup)
                    && parent.query.activity.folderStore.restoreBackup(languagesBackup)) {
                parent.query.activity.showBackupRestoreError(
                        parent.query.activity.getString(R.string.dialog_backup_unexpected_error)
                );
            } else {
                // Reached when the rollback also fails, so local data may be left partly restored;
                // the extra suffix tells this case apart from a clean rollback.
                parent.query.activity.showBackupRestoreError(
                        parent.query.activity.getString(R.string.dialog_backup_unexpected_error) +
                                " + Extra error!!!"
                );
            }
        }

        dialog.cancel();
    }
}
