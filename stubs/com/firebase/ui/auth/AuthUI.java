// Stand-in for FirebaseUI Auth's AuthUI (com.firebase.ui.auth): its sign-in intent opens AuthStandInActivity.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {

    // FirebaseUI takes the app's package from the FirebaseApp's context; the stand-in has none.
    private static final String APP_PACKAGE = "com.talletia.dictionary";

    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Returns an already completed task, whereas FirebaseUI signs out asynchronously.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static final class IdpConfig {

        private IdpConfig() {
        }

        public static final class GoogleBuilder {

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public final class SignInIntentBuilder {

        /**
         * Providers are ignored here, whereas FirebaseUI keeps them to offer those sign-in
         * methods.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            return new Intent().setClassName(APP_PACKAGE, AuthStandInActivity.class.getName());
        }
    }
}
