/*
 * Closes the delete-words dialog without removing any card when its negative button is pressed.
 */
package app.dialogs;

import android.view.View;

class DeleteWordsDismissClick implements View.OnClickListener {

    private final DeleteWordsListener dwl;

    DeleteWordsDismissClick(DeleteWordsListener dwl) {
        this.dwl = dwl;
    }

    @Override
    public void onClick(View view) {
        dwl.dialog.dismiss();
    }

}
