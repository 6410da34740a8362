/*
 * Starts sharing a folder when a user is signed in. It swaps the dialog's share icon for a spinner
 * and reads the Firestore document in the share collection named by the folder's share code. The
 * result goes to ShareUploadCallback. Without a signed-in user it only shows a toast.
 */
package app.folders;

import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;

import models.Folder;

class ShareFolderClickListener implements View.OnClickListener {

    final FolderAdapter adapter;
    /**
     * The dialog root from showFolderInfo, not the clicked button that onClick receives. The
     * follow-up listeners reach the dialog's icons and spinners through this field.
     */
    final View view;
    final Folder folder;

    ShareFolderClickListener(FolderAdapter adapter, View view, Folder folder) {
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
            this.view.findViewById(R.id.imageview_share).setVisibility(View.GONE);
            this.view.findViewById(R.id.progressbar_share).setVisibility(View.VISIBLE);
            mFirestore.collection("share").document(folder.getShareCode())
                    .get().addOnCompleteListener(new ShareUploadCallback(this, mUser, mFirestore));
        }
    }
}
