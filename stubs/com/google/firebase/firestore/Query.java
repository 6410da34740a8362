// Stand-in for Cloud Firestore's Query (com.google.firebase.firestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final String orderField;

    Query(FirebaseFirestore firestore, String collectionPath, String orderField) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.orderField = orderField;
    }

    /** Like Firestore, leaves out the documents that lack the field and sorts the rest by it, ascending. */
    public Query orderBy(String field) {
        // Replaces any earlier order field; Firestore chains orderBy calls instead.
        return new Query(firestore, collectionPath, field);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collectionPath).entrySet()) {
            if (orderField == null || document.getValue().get(orderField) != null)
                documents.add(new DocumentSnapshot(document.getKey(), document.getValue()));
        }
        // Ties keep insertion order here; Firestore breaks them by document ID.
        if (orderField != null)
            documents.sort((a, b) -> ((Comparable) a.getData().get(orderField)).compareTo(b.getData().get(orderField)));
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
