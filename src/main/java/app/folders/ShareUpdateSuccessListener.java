/*
 * Records a successful update. The folder is marked shared, stamped with the current time, and
 * saved and redrawn through refreshFolder. The dialog's buttons are reset to the plain shared
 * state.
 */
package app.folders;

import android.view.View;

import com.talletia.dictionary.R;

import com.google.android.gms.tasks.OnSuccessListener;

class ShareUpdateSuccessListener implements OnSuccessListener<Void> {

    final ShareUpdateClickListener clickListener;

    ShareUpdateSuccessListener(ShareUpdateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Void aVoid) {
        clickListener.folder.setShared(true);
        // Example: lastUsed 1500 with a new sharedTime of 2000 fails the outdated check, so the
        // row's warning icon hides on redraw.
        clickListener.folder.setSharedTime(System.currentTimeMillis());
        clickListener.adapter.refreshFolder(clickListener.folder);
        // Update is hidden directly. Because isShared is now true, the checks below show unshare
        // and copy-code and hide share.
        clickListener.view.findViewById(R.id.button_share_update).setVisibility(View.GONE);
        clickListener.view.findViewById(R.id.button_share).setVisibility(clickListener.folder.isShared() ? View.GONE : View.VISIBLE);
        clickListener.view.findViewById(R.id.button_unshare).setVisibility(clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        clickListener.view.findViewById(R.id.imageview_icon_share).setVisibility(clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        clickListener.view.findViewById(R.id.button_copy_share_code).setVisibility(clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        clickListener.view.findViewById(R.id.imageview_share_update).setVisibility(View.VISIBLE);
        clickListener.view.findViewById(R.id.progressbar_share_update).setVisibility(View.GONE);
    }
}
