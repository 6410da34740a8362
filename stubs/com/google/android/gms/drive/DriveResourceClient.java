// Stand-in for the Google Drive Android API's DriveResourceClient (com.google.android.gms.drive): a tree of files and folders in memory.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DriveResourceClient {

    private final Metadata root = new Metadata(null, "My Drive", DriveFolder.MIME_TYPE);
    private final List<Metadata> items = new ArrayList<>();

    DriveResourceClient() {
    }

    /**
     * Tasks here are already complete, whereas the Drive API completes them asynchronously.
     */
    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(root.getDriveId().asDriveFolder());
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(null));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        Metadata file = new Metadata(parent.metadata, changeSet.title, changeSet.mimeType);
        if (contents != null) file.contents = contents.written();
        items.add(file);
        return Tasks.forResult(file.getDriveId().asDriveFile());
    }

    /** The contents read the file as it is; what is written to them replaces it on commit. */
    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        // The open mode is ignored here, whereas the Drive API uses it to limit the contents to
        // reading or to writing.
        return Tasks.forResult(new DriveContents(file.metadata));
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
        Metadata file = contents.file;
        file.contents = contents.written();
        file.modifiedDate = new Date();
        if (changeSet != null) {
            if (changeSet.title != null) file.title = changeSet.title;
            if (changeSet.mimeType != null) file.mimeType = changeSet.mimeType;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> discardContents(DriveContents contents) {
        return Tasks.forResult(null);
    }

    public Task<MetadataBuffer> query(Query query) {
        return Tasks.forResult(find(null, query));
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return Tasks.forResult(find(folder.metadata, query));
    }

    private MetadataBuffer find(Metadata parent, Query query) {
        List<Metadata> found = new ArrayList<>();
        for (Metadata item : items) {
            if ((parent == null || item.parent == parent) && query.getFilter().matches(item))
                found.add(item);
        }
        return new MetadataBuffer(found);
    }
}
