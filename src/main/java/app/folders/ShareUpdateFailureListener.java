/*
 * Reports a failed update write with a server-error toast carrying its own numbered suffix. It
 * then puts the update icon back in place of its spinner. The folder and its saved state are left
 * unchanged.
 */
package app.folders;

import android.view.View;
import android.widget.Toast;

import com.talletia.dictionary.R;

import com.google.android.gms.tasks.OnFailureListener;

class ShareUpdateFailureListener implements OnFailureListener {

    final ShareUpdateClickListener clickListener;

    ShareUpdateFailureListener(ShareUpdateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure(Exception e) {
        Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getString(R.string.server_error) + " #42", Toast.LENGTH_SHORT).show();
        clickListener.view.findViewById(R.id.imageview_share_update).setVisibility(View.VISIBLE);
        clickListener.view.findViewById(R.id.progressbar_share_update).setVisibility(View.GONE);
    }
}
