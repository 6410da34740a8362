/*
 * Closes the delete-language dialog without changing anything when its negative button is pressed.
 */
package app.dialogs;

import android.view.View;

class DeleteLanguageDismissClick implements View.OnClickListener {

    private final DeleteLanguageListener dll;

    DeleteLanguageDismissClick(DeleteLanguageListener dll) {
        this.dll = dll;
    }

    @Override
    public void onClick(View view) {
        dll.dialog.dismiss();
    }

}
