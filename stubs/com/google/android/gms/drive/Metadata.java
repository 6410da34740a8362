// Stand-in for the Google Drive Android API's Metadata (com.google.android.gms.drive): one file or folder of the in-memory Drive.
package com.google.android.gms.drive;

import java.util.Date;

/**
 * Live here, so later commits show in Metadata already returned, unlike the Drive API's snapshots.
 */
public final class Metadata {

    private final DriveId driveId = new DriveId(this);
    final Metadata parent;
    String title;
    String mimeType;
    final Date createdDate = new Date();
    Date modifiedDate = createdDate;
    byte[] contents = new byte[0];

    Metadata(Metadata parent, String title, String mimeType) {
        this.parent = parent;
        this.title = title;
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }
}
