/*
 * Reports a failed first-share write with a server-error toast carrying its own numbered suffix.
 * It then swaps the spinner back for the share icon. The folder keeps its unshared state.
 */
package app.folders;

import android.view.View;
import android.widget.Toast;

import com.talletia.dictionary.R;

import com.google.android.gms.tasks.OnFailureListener;

class ShareUploadFailureListener implements OnFailureListener {

    final ShareUploadCallback callback;

    ShareUploadFailureListener(ShareUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        Toast.makeText(callback.clickListener.adapter.activity, callback.clickListener.adapter.activity.getString(R.string.server_error) + " #3", Toast.LENGTH_SHORT).show();
        callback.clickListener.view.findViewById(R.id.imageview_share).setVisibility(View.VISIBLE);
        callback.clickListener.view.findViewById(R.id.progressbar_share).setVisibility(View.GONE);
    }
}
