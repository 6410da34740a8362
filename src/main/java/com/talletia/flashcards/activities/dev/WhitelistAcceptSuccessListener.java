/*
 * Success handler for the whitelist accept write: it only shows a short confirmation toast, using
 * the activity's base context reached through the accept and select listeners.
 */
package com.talletia.flashcards.activities.dev;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

class WhitelistAcceptSuccessListener implements OnSuccessListener<Void> {
    final WhitelistAcceptListener accept;

    WhitelistAcceptSuccessListener(WhitelistAcceptListener accept){
        this.accept = accept;
    }

    @Override
    public void onSuccess(Void aVoid) {
        Toast.makeText(accept.parent.query.activity.getBaseContext(), "Succes", Toast.LENGTH_SHORT).show();
    }
}
