/*
 * Success handler for a backup collection query: it fills the activity's parallel lists with
 * usable backups and shows them as a selectable list. BackupUserSelectListener and its restore and
 * remove listeners keep reaching these lists, indexing them by the tapped row.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.talletia.dictionary.R;

import java.util.ArrayList;
import java.util.Map;

class UserBackupQueryCallback implements OnSuccessListener<QuerySnapshot> {
    final DevMainActivity activity;
    final ArrayList<String> ids;
    /**
     * labels and emails receive the same email string; settingsFiles and foldersFiles hold the
     * backed-up settings text and the exported folders.
     */
    final ArrayList<String> labels, emails, settingsFiles, foldersFiles;

    UserBackupQueryCallback(
            DevMainActivity activity,
            ArrayList<String> ids,
            ArrayList<String> labels, ArrayList<String> emails,
            ArrayList<String> settingsFiles, ArrayList<String> foldersFiles
    ){
        this.activity = activity;
        this.ids = ids;
        this.labels = labels;
        this.emails = emails;
        this.settingsFiles = settingsFiles;
        this.foldersFiles = foldersFiles;
    }

    @Override
    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
        for (int i=0; i < queryDocumentSnapshots.getDocuments().size(); i++){
            DocumentSnapshot doc = queryDocumentSnapshots.getDocuments().get(i);
            Map<String, Object> data = doc.getData();
            
            // Documents without a version field are skipped whatever their other fields hold, so
            // only versioned backups are listed.
            if (data.get("version") == null){
                continue;
            }
            
            String email = (String) data.get("email");
            String settings = (String) data.get("settings");
            String folders = (String) data.get("folders");
            
            // A document is listed only when all three fields exist. All five lists grow together,
            // so index i stays aligned across them and with dialog row i.
            if (email != null && settings != null && folders != null) {
                ids.add(doc.getId());
                labels.add(email);
                emails.add(email);
                settingsFiles.add(settings);
                foldersFiles.add(folders);
            }
        }

        // The dialog is built even when nothing matched, and then shows only the cancel button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                activity,
                android.R.layout.simple_selectable_list_item
        );
        arrayAdapter.addAll(labels);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        builder.setAdapter(
                arrayAdapter,
                new BackupUserSelectListener(this)
        );
        builder.show();
    }
}
