/*
 * Neutral-button handler of the backup choice dialog: it deletes the chosen backup document from
 * the collection the activity last queried, using the row index captured when the dialog was
 * built.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;

class BackupRemoveListener implements DialogInterface.OnClickListener {
    final BackupUserSelectListener parent;
    final int index;

    BackupRemoveListener(BackupUserSelectListener parent, int index){
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.query.activity.deleteDocument(parent.query.activity.backupCollection, parent.query.ids.get(index));
    }
}
