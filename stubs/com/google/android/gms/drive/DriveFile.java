// Stand-in for the Google Drive Android API's DriveFile (com.google.android.gms.drive).
package com.google.android.gms.drive;

public final class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    final Metadata metadata;

    DriveFile(Metadata metadata) {
        this.metadata = metadata;
    }
}
