// Stand-in for the Google Drive Android API's MetadataChangeSet (com.google.android.gms.drive).
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    final String title;
    final String mimeType;

    private MetadataChangeSet(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    /**
     * Only title and MIME type; the Drive API's builder sets more fields.
     */
    public static class Builder {
        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType);
        }
    }
}
