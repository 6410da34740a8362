// Stand-in for the Google Drive Android API's DriveFolder (com.google.android.gms.drive).
package com.google.android.gms.drive;

public final class DriveFolder {

    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    final Metadata metadata;

    DriveFolder(Metadata metadata) {
        this.metadata = metadata;
    }
}
