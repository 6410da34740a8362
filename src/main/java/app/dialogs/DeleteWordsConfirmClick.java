package app.dialogs;

import android.view.View;

import com.talletia.flashcards.activities.WordsActivity;

import java.util.ArrayList;

import models.Card;

/**
 * Removes the selected card positions from the end so earlier indices stay valid. selected must be
 * ascending. dwl.folderName names the folder whose card list is changed.
 */
class DeleteWordsConfirmClick implements View.OnClickListener {

    private final DeleteWordsListener dwl;

    DeleteWordsConfirmClick(DeleteWordsListener dwl) {
        this.dwl = dwl;
    }

    @Override
    public void onClick(View view) {
        FolderStore cardStore = dwl.dialogs.folderStore;
        ArrayList<Card> words = cardStore.loadCards(dwl.folderName, dwl.languageId);
        for (int i = dwl.selected.size() - 1; i >= 0; i--) {
            words.remove(((Integer) dwl.selected.get(i)).intValue());
        }
        cardStore.saveCards(dwl.folderName, dwl.languageId, words);
        dwl.dialog.cancel();
        ((WordsActivity) dwl.dialogs.activity).refreshList();
    }

}
