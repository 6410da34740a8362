// Stand-in for the Google Drive Android API's SearchableMetadataField (com.google.android.gms.drive.metadata).
package com.google.android.gms.drive.metadata;

import com.google.android.gms.drive.Metadata;

import java.util.function.Function;

public final class SearchableMetadataField<T> {

    private final Function<Metadata, T> getter;

    public SearchableMetadataField(Function<Metadata, T> getter) {
        this.getter = getter;
    }

    /** Stand-in only: the field's value in an item's metadata. */
    public T getValue(Metadata metadata) {
        return getter.apply(metadata);
    }
}
