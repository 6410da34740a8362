/*
 * Handles the read of the share document before a first share. If a document already exists under
 * the folder's share code with a different author email, the share is refused. The code is then
 * cleared on the folder and an error toast shows. Otherwise, when the document is missing or
 * belongs to this user, the folder export is written there with share true. That write reports to
 * ShareUploadSuccessListener or ShareUploadFailureListener. A failed read only shows an error and
 * restores the share icon.
 */
package app.folders;

import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.dialogs.FolderStore;

class ShareUploadCallback implements OnCompleteListener<DocumentSnapshot> {

    final ShareFolderClickListener clickListener;
    final FirebaseUser user;
    final FirebaseFirestore firestore;

    ShareUploadCallback(ShareFolderClickListener clickListener, FirebaseUser user, FirebaseFirestore firestore) {
        this.clickListener = clickListener;
        this.user = user;
        this.firestore = firestore;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            // The share code is already taken by a document of another author
            if (document.exists() && !document.getData().get("author").equals(user.getEmail())) {
                // Only the in-memory folder loses its code here. refreshFolder is not called, so
                // nothing is saved.
                clickListener.folder.setShareCode("");
                Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getString(R.string.server_error) + " #1", Toast.LENGTH_SHORT).show();
                clickListener.view.findViewById(R.id.imageview_share).setVisibility(View.VISIBLE);
                clickListener.view.findViewById(R.id.progressbar_share).setVisibility(View.GONE);
            } else {
                // The author is the signed-in user's email, which the ownership check above
                // compares against on later shares.
                Map<String, Object> data = new HashMap<>();
                data.put("author", user.getEmail());
                data.put("version", 105);
                data.put("share", true);
                data.put("data", new FolderStore(clickListener.adapter.activity).exportFolder(clickListener.folder));

                firestore.collection("share").document(clickListener.folder.getShareCode())
                        .set(data)
                        .addOnSuccessListener(new ShareUploadSuccessListener(this))
                        .addOnFailureListener(new ShareUploadFailureListener(this));
            }
        } else {
            Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getString(R.string.server_error) + " #2", Toast.LENGTH_SHORT).show();
            clickListener.view.findViewById(R.id.imageview_share).setVisibility(View.VISIBLE);
            clickListener.view.findViewById(R.id.progressbar_share).setVisibility(View.GONE);
        }
    }
}
