// Stand-in for the Google Drive Android API's entry point Drive (com.google.android.gms.drive): one in-memory Drive per account.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class Drive {

    private static final Map<String, DriveResourceClient> drives = new HashMap<>();

    private Drive() {
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return drives.computeIfAbsent(account.getEmail(), email -> new DriveResourceClient());
    }
}
