/*
 * Keeps one delete-words dialog's folder, language id and selected positions, and when the dialog
 * shows, hands itself to the confirm and dismiss click handlers it sets on the two buttons.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

class DeleteWordsListener implements DialogInterface.OnShowListener {

    final String folderName;
    final String languageId;
    /**
     * Raw list whose elements the confirm handler casts to Integer when it removes cards.
     */
    final ArrayList selected;
    final FlashcardDialogs dialogs;
    final AlertDialog dialog;

    DeleteWordsListener(FlashcardDialogs dialogs, AlertDialog dialog, String folderName, String languageId, ArrayList selected) {
        this.dialogs = dialogs;
        this.dialog = dialog;
        this.folderName = folderName;
        this.languageId = languageId;
        this.selected = selected;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        Button buttonConfirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonConfirm.setOnClickListener(new DeleteWordsConfirmClick(this));

        Button buttonDismiss = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonDismiss.setOnClickListener(new DeleteWordsDismissClick(this));

    }

}
