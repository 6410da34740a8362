/*
 * Completes a first share. The folder is marked shared, stamped with the current time, and saved
 * and redrawn through refreshFolder. The open dialog then switches to its shared layout. Because
 * isShared is now true, the visibility checks hide share and show unshare, copy-code and the
 * shared icon.
 */
package app.folders;

import android.view.View;
import android.widget.TextView;

import com.talletia.dictionary.R;

import com.google.android.gms.tasks.OnSuccessListener;

class ShareUploadSuccessListener implements OnSuccessListener<Void> {

    final ShareUploadCallback callback;

    ShareUploadSuccessListener(ShareUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void aVoid) {
        callback.clickListener.folder.setShared(true);
        callback.clickListener.folder.setSharedTime(System.currentTimeMillis());
        callback.clickListener.adapter.refreshFolder(callback.clickListener.folder);
        callback.clickListener.view.findViewById(R.id.button_share).setVisibility(callback.clickListener.folder.isShared() ? View.GONE : View.VISIBLE);
        callback.clickListener.view.findViewById(R.id.button_unshare).setVisibility(callback.clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        callback.clickListener.view.findViewById(R.id.button_copy_share_code).setVisibility(callback.clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        callback.clickListener.view.findViewById(R.id.imageview_icon_share).setVisibility(callback.clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        ((TextView) callback.clickListener.view.findViewById(R.id.textview_share_code)).setText(callback.clickListener.folder.getShareCode());
        callback.clickListener.view.findViewById(R.id.imageview_share).setVisibility(View.VISIBLE);
        callback.clickListener.view.findViewById(R.id.progressbar_share).setVisibility(View.GONE);
    }
}
