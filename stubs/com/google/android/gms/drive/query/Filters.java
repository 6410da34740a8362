// Stand-in for the Google Drive Android API's Filters (com.google.android.gms.drive.query).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

import java.util.Objects;

/**
 * Only eq and not here, of the Drive API's many filters.
 */
public class Filters {

    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return metadata -> Objects.equals(field.getValue(metadata), value);
    }

    public static Filter not(Filter toNegate) {
        return metadata -> !toNegate.matches(metadata);
    }
}
