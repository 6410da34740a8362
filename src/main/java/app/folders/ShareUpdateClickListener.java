/*
 * Re-uploads a folder that is already shared, overwriting the share document at its share code
 * with the current export. Unlike a first share, it writes without reading the document first.
 * Success goes to ShareUpdateSuccessListener and failure to ShareUpdateFailureListener. Without a
 * signed-in user only a toast shows.
 */
package app.folders;

import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;

import java.util.HashMap;
import java.util.Map;

import app.dialogs.FolderStore;
import models.Folder;

class ShareUpdateClickListener implements View.OnClickListener {

    final FolderAdapter adapter;
    final View view;
    final Folder folder;

    ShareUpdateClickListener(FolderAdapter adapter, View view, Folder folder) {
        this.adapter = adapter;
        this.view = view;
        this.folder = folder;
    }

    @Override
    public void onClick(View view) {
        FirebaseUser mUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        if (mUser == null) {
            Toast.makeText(adapter.activity, R.string.no_signed_in, Toast.LENGTH_SHORT).show();
        } else {
            this.view.findViewById(R.id.imageview_share_update).setVisibility(View.GONE);
            this.view.findViewById(R.id.progressbar_share_update).setVisibility(View.VISIBLE);

            // The payload has the same four keys as the first upload, with share true. Because set
            // is called without merge options, it replaces the whole stored document.
            Map<String, Object> data = new HashMap<>();
            data.put("author", mUser.getEmail());
            data.put("version", 105);
            data.put("share", true);
            data.put("data", new FolderStore(adapter.activity).exportFolder(folder));

            mFirestore.collection("share").document(folder.getShareCode())
                    .set(data)
                    .addOnSuccessListener(new ShareUpdateSuccessListener(this))
                    .addOnFailureListener(new ShareUpdateFailureListener(this));
        }
    }
}
