/*
 * Neutral-button handler that deletes the chosen whitelist request through the activity's shared
 * delete, so the result appears in the backup-remove success or error dialog.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;

class WhitelistRequestRemoveListener implements DialogInterface.OnClickListener {
    final WhitelistRequestSelectListener parent;
    final int index;

    WhitelistRequestRemoveListener(WhitelistRequestSelectListener parent, int index){
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.query.activity.deleteDocument("old_app_white_list", parent.query.ids.get(index));
    }
}
