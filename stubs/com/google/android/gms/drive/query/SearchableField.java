// Stand-in for the Google Drive Android API's SearchableField (com.google.android.gms.drive.query).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class SearchableField {

    public static final SearchableMetadataField<String> MIME_TYPE = new SearchableMetadataField<>(Metadata::getMimeType);
}
