/*
 * Yes-button handler that marks the chosen whitelist request as accepted by writing a fresh
 * document over it.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

class WhitelistAcceptListener implements DialogInterface.OnClickListener {
    final WhitelistRequestSelectListener parent;
    final int index;

    WhitelistAcceptListener(WhitelistRequestSelectListener parent, int index){
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // set replaces the whole document, so all three fields are written again: accepted true,
        // the current epoch milliseconds, and the user name taken from the listed label.
        Map<String, Object> changes = new HashMap<>();
        changes.put("accepted", true);
        changes.put("time", System.currentTimeMillis());
        changes.put("user", parent.query.labels.get(index));
        parent.query.firestore.collection("old_app_white_list")
                .document(parent.query.ids.get(index))
                .set(changes)
                    .addOnSuccessListener(new WhitelistAcceptSuccessListener(this))
                    .addOnFailureListener(new WhitelistAcceptFailureListener(this))
                ;
        // The dialog closes at once without waiting for the write; its result appears later as a
        // toast.
        dialog.cancel();
    }
}
