// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin): the account signed in through FirebaseUI.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /** FirebaseUI signs in with Google, so the Google account is the Firebase user's; null when signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : new GoogleSignInAccount(user.getEmail());
    }
}
