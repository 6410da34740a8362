// Stand-in for the Google Drive Android API's Filter (com.google.android.gms.drive.query).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {

    /** Stand-in only: whether an item of the Drive passes. */
    boolean matches(Metadata metadata);
}
