/*
 * Success handler for the whitelist query. It collects requests that are not yet accepted into
 * parallel lists and shows them for selection, or shows a toast when there are none. The select,
 * accept and remove listeners reach the firestore handle and these lists through their query
 * field.
 */
package com.talletia.flashcards.activities.dev;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.talletia.dictionary.R;

import java.util.ArrayList;
import java.util.Map;

class WhitelistRequestQueryCallback implements OnSuccessListener<QuerySnapshot> {
    final DevMainActivity activity;
    /**
     * ids, labels and times are parallel: index i of each belongs to the same document and to
     * dialog row i.
     */
    final ArrayList<String> ids;
    final ArrayList<String> labels;
    final ArrayList<Long> times;
    final FirebaseFirestore firestore;

    WhitelistRequestQueryCallback(
            DevMainActivity activity,
            ArrayList<String> ids, ArrayList<String> labels, ArrayList<Long> times,
            FirebaseFirestore firestore
    ){
        this.activity = activity;
        this.ids = ids;
        this.labels = labels;
        this.times = times;
        this.firestore = firestore;
    }

    @Override
    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
        for (int i=0; i < queryDocumentSnapshots.getDocuments().size(); i++){
            DocumentSnapshot doc = queryDocumentSnapshots.getDocuments().get(i);
            Map<String, Object> data = doc.getData();

            boolean accepted = (boolean) data.get("accepted");
            String user = (String) data.get("user");
            long time = (long) data.get("time");

            // Only documents with accepted false and a non-null user are kept; for example, an
            // already accepted document is skipped even if its user is set.
            if (!accepted && user != null) {
                ids.add(doc.getId());
                labels.add(user);
                times.add(time);
            }
        }

        // Unlike the backup list, an empty result produces a toast instead of an empty dialog.
        if (ids.size() != 0){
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
                    new WhitelistRequestSelectListener(this)
            );
            builder.show();
        } else {
            Toast.makeText(activity.getBaseContext(), "No request exists!", Toast.LENGTH_SHORT).show();
        }
    }
}
