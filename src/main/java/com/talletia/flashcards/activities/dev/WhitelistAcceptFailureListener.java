/*
 * Failure handler for the whitelist accept write: it shows a short generic error toast and ignores
 * the exception details, reaching the activity context through the accept listener chain.
 */
package com.talletia.flashcards.activities.dev;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.talletia.dictionary.R;

class WhitelistAcceptFailureListener implements OnFailureListener {
    final WhitelistAcceptListener accept;

    WhitelistAcceptFailureListener(WhitelistAcceptListener accept){
        this.accept = accept;
    }

    @Override
    public void onFailure(Exception e) {
        Toast.makeText(accept.parent.query.activity.getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
    }
}
