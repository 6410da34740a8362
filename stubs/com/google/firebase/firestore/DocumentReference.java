// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase.firestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.documents(collectionPath).get(id)));
    }

    /** Replaces the document's fields. Whole numbers are stored as Long and decimals as Double, as Firestore reads them back. */
    public Task<Void> set(Object data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        // Only a map is accepted here, whereas Firestore also maps a plain object's fields.
        for (Map.Entry<?, ?> field : ((Map<?, ?>) data).entrySet()) {
            Object value = field.getValue();
            // Only top-level values are converted here, whereas Firestore converts numbers in
            // nested maps and lists too.
            if (value instanceof Integer || value instanceof Short || value instanceof Byte)
                value = ((Number) value).longValue();
            else if (value instanceof Float)
                value = ((Float) value).doubleValue();
            fields.put((String) field.getKey(), value);
        }
        firestore.documents(collectionPath).put(id, fields);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.documents(collectionPath).remove(id);
        return Tasks.forResult(null);
    }
}
