/*
 * Runs when a whitelist request row is tapped and asks whether to accept, decline or remove that
 * request.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.talletia.dictionary.R;

class WhitelistRequestSelectListener implements DialogInterface.OnClickListener {
    final WhitelistRequestQueryCallback query;

    WhitelistRequestSelectListener(WhitelistRequestQueryCallback query){
        this.query = query;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(query.activity);
        // The tapped row index goes to both the accept and remove listeners, which read ids and
        // labels at that index, so every button refers to the user named in the message. No only
        // closes the dialog and leaves the document unchanged.
        builder
                .setTitle("Add to whitelist")
                .setMessage("Do you want to accept " + query.labels.get(which) + "'s request?")
                .setPositiveButton(R.string.yes, new WhitelistAcceptListener(this, which))
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.remove, new WhitelistRequestRemoveListener(this, which))
        ;
        builder.show();
    }
}
