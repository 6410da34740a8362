/*
 * Binds a list of folders to rows showing name, card count and share status, and opens a
 * per-folder dialog for sharing, renaming, duplicating and deleting. A tap on a row opens that
 * folder's word list. The folder button or a long press opens the dialog built by showFolderInfo.
 * The dialog's share, unshare and update buttons hand off to separate listener classes. Those
 * classes reach back into this adapter's activity field, and into refreshFolder once a server
 * write succeeds. refreshFolder casts the activity to FoldersActivity and reads that activity's
 * parallel lists of languages, folder lists and adapters.
 */
package app.folders;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.FoldersActivity;
import com.talletia.flashcards.activities.WordsActivity;

import java.util.ArrayList;

import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import models.Folder;

public class FolderAdapter extends ArrayAdapter<Folder> {

    /**
     * Also passed to the superclass. showFolderInfo indexes it with the same position that getView
     * receives.
     */
    private ArrayList<Folder> folders;
    /**
     * Package-visible so the share listener classes can show toasts and build stores from it. It
     * is also the context for intents, dialogs and strings.
     */
    Activity activity;

    public FolderAdapter(ArrayList<Folder> folders, Activity activity) {
        super(activity, R.layout.item_folder, folders);
        this.folders = folders;
        this.activity = activity;
    }

    /**
     * Kept in the row's tag so a recycled row skips the findViewById lookups.
     */
    private static class FolderViewHolder {
        FrameLayout layout;
        TextView name;
        TextView wordCount;
        ImageButton folderButton;
        ImageView shareIcon;
        TextView dangerIcon;
    }

    /**
     * The words screen gets only the folder's name and language id as extras. The transition call
     * follows startActivity so it applies to that launch.
     */
    private void openWords(Folder folder) {
        Intent intent = new Intent(activity, WordsActivity.class);
        intent.putExtra("folder", folder.getName());
        intent.putExtra("language", folder.getLanguageId());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
    }

    /**
     * Saves the whole folder list for the folder's language and redraws that language's list. It
     * scans languageIds for the folder's language id. The matching index i picks the list in
     * foldersByLanguage and the adapter in adapters, so those three lists must stay aligned. If no
     * id matches, nothing is saved. If the save fails, a toast shows and the list is not redrawn.
     * The activity must be a FoldersActivity or the cast throws.
     */
    final void refreshFolder(Folder folder) {
        FoldersActivity foldersActivity = (FoldersActivity) activity;
        for (int i = 0; i < foldersActivity.languageIds.size(); i++) {
            if (folder.getLanguageId().equals(foldersActivity.languageIds.get(i))) {
                if (!new FolderStore(activity).saveFolders(folder.getLanguageId(), foldersActivity.foldersByLanguage.get(i))) {
                    Toast.makeText(foldersActivity, R.string.error, Toast.LENGTH_SHORT).show();
                } else {
                    foldersActivity.adapters.get(i).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The position is the index in folders and is also handed, with the folder's language id, to
     * the rename, duplicate and delete helpers. The dialog is shown first and then filled and
     * wired through mView, which was inflated here.
     */
    private void showFolderInfo(final int position) {

        final Folder folder = folders.get(position);
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_folder_info, null);
        final AlertDialog dialog = new AlertDialog.Builder(this.activity)
                .setView(mView)
                .create();
        dialog.show();

        ((TextView) mView.findViewById(R.id.textview_title)).setText(folder.getName());
        ((TextView) mView.findViewById(R.id.textview_words)).setText(activity.getString(R.string.words) + ": " + folder.getCardCount());
        ((TextView) mView.findViewById(R.id.textview_share_code)).setText(folder.getShareCode());
        // Share shows only for unshared folders, and unshare, copy-code and the shared icon only
        // for shared ones.
        // All spinners start hidden. Each click listener swaps its button icon for its spinner.
        mView.findViewById(R.id.button_share).setVisibility(folder.isShared() ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.button_unshare).setVisibility(folder.isShared() ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.button_copy_share_code).setVisibility(folder.isShared() ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.imageview_icon_share).setVisibility(folder.isShared() ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.progressbar_share).setVisibility(View.GONE);
        mView.findViewById(R.id.progressbar_unshare).setVisibility(View.GONE);
        mView.findViewById(R.id.progressbar_share_update).setVisibility(View.GONE);

        // A shared folder changed after its last upload offers an update instead of unsharing
        if (folder.isShared() && folder.getSharedTime() != -1L && folder.getLastUsed() > folder.getSharedTime()) {
            mView.findViewById(R.id.button_unshare).setVisibility(View.GONE);
            mView.findViewById(R.id.button_share_update).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.button_share_update).setVisibility(View.GONE);
        }

        mView.findViewById(R.id.button_share).setOnClickListener(new ShareFolderClickListener(this, mView, folder));
        mView.findViewById(R.id.button_unshare).setOnClickListener(new UnshareFolderClickListener(this, mView, folder));
        mView.findViewById(R.id.button_share_update).setOnClickListener(new ShareUpdateClickListener(this, mView, folder));
        // Copies the share code as plain text, labelled with the share-code string. Any failure,
        // such as a missing clipboard service, is logged and shown as an error toast.
        mView.findViewById(R.id.button_copy_share_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.share_code), folder.getShareCode());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each action hands off to a new FlashcardDialogs and then cancels this dialog, so only
        // the follow-up dialog stays on screen.
        mView.findViewById(R.id.button_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FlashcardDialogs(activity).showRenameFolderDialog(folder.getLanguageId(), position);
                dialog.cancel();
            }
        });

        mView.findViewById(R.id.button_duplicate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helpers take a list of positions, so the one folder goes in as a one-element
                // list.
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(position);
                new FlashcardDialogs(activity).duplicateFolders(folder.getLanguageId(), ids);
                dialog.cancel();
            }
        });

        mView.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(position);
                new FlashcardDialogs(activity).confirmDeleteFolders(folder.getLanguageId(), ids);
                dialog.cancel();
            }
        });
    }

    /**
     * Reuses convertView when one is given, reading its holder from the tag. Otherwise it inflates
     * item_folder and stores a new holder. Listeners are set again on every bind. Without that, a
     * recycled row would keep the callbacks, and the captured folder and position, of the row it
     * showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Folder folder = getItem(position);
        FolderViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new FolderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_folder, parent, false);

            viewHolder.layout = (FrameLayout) convertView.findViewById(R.id.layout);
            viewHolder.name = (TextView) convertView.findViewById(R.id.text);
            viewHolder.wordCount = (TextView) convertView.findViewById(R.id.text_number);
            viewHolder.folderButton = (ImageButton) convertView.findViewById(R.id.button_folder);
            viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.imageview_share);
            viewHolder.dangerIcon = (TextView) convertView.findViewById(R.id.imageview_danger);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(folder.getName());
        viewHolder.wordCount.setText(activity.getString(R.string.words) + ": " + folder.getCardCount());
        viewHolder.shareIcon.setVisibility(folder.isShared() ? View.VISIBLE : View.GONE);
        // Warn when the shared copy is older than the local folder
        viewHolder.dangerIcon.setVisibility(folder.isShared() && (folder.getSharedTime() != -1L) && (folder.getLastUsed() > folder.getSharedTime()) ? View.VISIBLE : View.GONE);

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWords(folder);
            }
        });
        viewHolder.folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderInfo(position);
            }
        });
        // Returning true consumes the long press, so the plain click that opens the word list does
        // not also fire.
        viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showFolderInfo(position);
                return true;
            }
        });

        return convertView;
    }
}
