// Stand-in for the Google Drive Android API's DriveContents (com.google.android.gms.drive).
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {

    /** Null for new contents that no file holds yet. */
    final Metadata file;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    DriveContents(Metadata file) {
        this.file = file;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(file.contents);
    }

    public OutputStream getOutputStream() {
        return output;
    }

    byte[] written() {
        return output.toByteArray();
    }
}
