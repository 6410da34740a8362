/*
 * Marks the folder unshared, saves and redraws it through refreshFolder, and switches the open
 * dialog back to share-only. The shared time is left as it was. With isShared false, the row's
 * warning and the dialog's update button stay hidden whatever that time holds.
 */
package app.folders;

import android.view.View;

import com.talletia.dictionary.R;

import com.google.android.gms.tasks.OnSuccessListener;

class UnshareSuccessListener implements OnSuccessListener<Void> {

    final UnshareFolderClickListener clickListener;

    UnshareSuccessListener(UnshareFolderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Void aVoid) {
        clickListener.folder.setShared(false);
        clickListener.adapter.refreshFolder(clickListener.folder);
        clickListener.view.findViewById(R.id.button_share).setVisibility(clickListener.folder.isShared() ? View.GONE : View.VISIBLE);
        clickListener.view.findViewById(R.id.button_unshare).setVisibility(clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        clickListener.view.findViewById(R.id.button_copy_share_code).setVisibility(clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        clickListener.view.findViewById(R.id.imageview_icon_share).setVisibility(clickListener.folder.isShared() ? View.VISIBLE : View.GONE);
        // The unshare button is hidden by now. Its icon is reset so it shows without a spinner
        // when next made visible.
        clickListener.view.findViewById(R.id.imageview_unshare).setVisibility(View.VISIBLE);
        clickListener.view.findViewById(R.id.progressbar_unshare).setVisibility(View.GONE);
    }
}
