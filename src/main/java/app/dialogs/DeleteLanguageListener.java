/*
 * Keeps one delete-language dialog's data and, when the dialog is shown, wires its two buttons to
 * the confirm and dismiss handlers, which read these fields.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

class DeleteLanguageListener implements DialogInterface.OnShowListener {

    final int index;
    final ArrayList languageIds, languageNames;
    final FlashcardDialogs dialogs;
    final AlertDialog dialog;

    DeleteLanguageListener(FlashcardDialogs dialogs, AlertDialog dialog, ArrayList languageIds, int index, ArrayList languageNames) {
        this.dialogs = dialogs;
        this.dialog = dialog;
        this.languageIds = languageIds;
        this.index = index;
        this.languageNames = languageNames;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // Buttons are looked up on show, when they exist; setting the listener on the button
        // itself keeps the dialog open until a handler closes it.
        Button buttonConfirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonConfirm.setOnClickListener(new DeleteLanguageConfirmClick(this));

        Button buttonDismiss = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonDismiss.setOnClickListener(new DeleteLanguageDismissClick(this));

    }

}
