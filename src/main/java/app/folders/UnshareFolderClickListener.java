/*
 * Stops sharing a folder by overwriting its share document with share false instead of deleting
 * it. The document and its author entry stay under the share code. A signed-in user is required;
 * without one only a toast shows. Success goes to UnshareSuccessListener and failure to
 * UnshareFailureListener.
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

class UnshareFolderClickListener implements View.OnClickListener {

    final FolderAdapter adapter;
    final View view;
    final Folder folder;

    UnshareFolderClickListener(FolderAdapter adapter, View view, Folder folder) {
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
            this.view.findViewById(R.id.imageview_unshare).setVisibility(View.GONE);
            this.view.findViewById(R.id.progressbar_unshare).setVisibility(View.VISIBLE);

            // The full export is written again even though share is false, so the document carries
            // the current folder data.
            Map<String, Object> data = new HashMap<>();
            data.put("author", mUser.getEmail());
            data.put("version", 105);
            data.put("share", false);
            data.put("data", new FolderStore(adapter.activity).exportFolder(folder));

            mFirestore.collection("share").document(folder.getShareCode())
                    .set(data)
                    .addOnSuccessListener(new UnshareSuccessListener(this))
                    .addOnFailureListener(new UnshareFailureListener(this));
        }
    }
}
