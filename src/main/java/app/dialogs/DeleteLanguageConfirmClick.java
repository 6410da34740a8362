/*
 * Confirms deletion of a language: clears its saved folder list, removes its entry from the shared
 * name and id lists at the same index, saves both, closes the dialog, and refreshes or finishes
 * FoldersActivity.
 */
package app.dialogs;

import android.view.View;

import com.talletia.flashcards.activities.FoldersActivity;

import java.util.ArrayList;

import models.Folder;

class DeleteLanguageConfirmClick implements View.OnClickListener {

    private final DeleteLanguageListener dll;

    DeleteLanguageConfirmClick(DeleteLanguageListener dll) {
        this.dll = dll;
    }

    @Override
    public void onClick(View view) {
        FolderStore cardStore = dll.dialogs.folderStore;
        cardStore.saveFolders((String) dll.languageIds.get(dll.index), new ArrayList<Folder>());

        // Both lists lose the entry at one index, so names and ids stay paired by position.
        dll.languageNames.remove(dll.index);
        dll.languageIds.remove(dll.index);

        dll.dialogs.progressStore.saveListSetting("language_list", dll.languageNames);
        dll.dialogs.progressStore.saveListSetting("language_id_list", dll.languageIds);

        dll.dialog.cancel();
        if (dll.languageIds.size() != 0) ((FoldersActivity) dll.dialogs.activity).refreshFolderList();
        else ((FoldersActivity) dll.dialogs.activity).finish();
    }

}
