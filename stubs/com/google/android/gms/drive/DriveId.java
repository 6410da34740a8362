// Stand-in for the Google Drive Android API's DriveId (com.google.android.gms.drive).
package com.google.android.gms.drive;

public final class DriveId {

    private final Metadata metadata;

    DriveId(Metadata metadata) {
        this.metadata = metadata;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(metadata);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(metadata);
    }
}
