/*
 * Reports a failed unshare write with a server-error toast carrying its own numbered suffix. It
 * restores the unshare icon in place of its spinner, and the folder stays marked shared.
 */
package app.folders;

import android.view.View;
import android.widget.Toast;

import com.talletia.dictionary.R;

import com.google.android.gms.tasks.OnFailureListener;

class UnshareFailureListener implements OnFailureListener {

    final UnshareFolderClickListener clickListener;

    UnshareFailureListener(UnshareFolderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure(Exception e) {
        Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getString(R.string.server_error) + " #4", Toast.LENGTH_SHORT).show();
        clickListener.view.findViewById(R.id.imageview_unshare).setVisibility(View.VISIBLE);
        clickListener.view.findViewById(R.id.progressbar_unshare).setVisibility(View.GONE);
    }
}
