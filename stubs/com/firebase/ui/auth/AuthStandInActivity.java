// Stand-in for FirebaseUI Auth's sign-in screens (com.firebase.ui.auth): signs in one local account and returns RESULT_OK.
package com.firebase.ui.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class AuthStandInActivity extends Activity {

    // Not one of R.array.premium_emails. Its photo is served by the local download server (stubs/server).
    static final FirebaseUser LOCAL_USER = new FirebaseUser("local-learner", "learner@localhost", "Local Learner",
            Uri.parse("https://downloads.example/user/photo.png"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signIn(LOCAL_USER);
        setResult(RESULT_OK);
        finish();
    }
}
