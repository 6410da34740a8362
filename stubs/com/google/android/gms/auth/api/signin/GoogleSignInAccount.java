// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in asks for no extra scopes, so none are granted. */
    public Set<Scope> getGrantedScopes() {
        return new HashSet<>();
    }
}
