/*
 * Builds the app's flashcard dialogs for the activity that created it: creating, renaming,
 * duplicating and deleting folders, deleting languages and cards, and adding or editing a card.
 * Each action loads lists through FolderStore and ProgressStore, changes them in memory and saves
 * them back whole, then asks the hosting FoldersActivity or WordsActivity to refresh. Dialog
 * buttons get their click handlers after show(), so a handler decides when the dialog closes and
 * invalid input only raises a toast. Message, error and success dialogs fall back to a toast when
 * the window cannot show a dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.FoldersActivity;
import com.talletia.flashcards.activities.PremiumActivity;
import com.talletia.flashcards.activities.WordsActivity;

import java.util.ArrayList;

import models.Card;
import models.Folder;

public class FlashcardDialogs {

    /**
     * Language id a new folder goes into; showCreateFolderDialog resets it, sets it to the first
     * id, and its spinner listener updates it as the choice changes.
     */
    String selectedLanguageId = "";
    /**
     * Loads and saves each language's folder list and each folder's card list, keyed by folder
     * name and language id.
     */
    final FolderStore folderStore;
    /**
     * Reads and writes settings such as the language name and id lists and the words-today count.
     */
    final ProgressStore progressStore;
    /**
     * Host activity; methods cast it to FoldersActivity or WordsActivity, so each must be called
     * from the matching activity type or the cast throws.
     */
    final Activity activity;

    /**
     * Both stores are built from the activity, so every dialog from one instance shares them.
     */
    public FlashcardDialogs(Activity activity) {
        this.activity = activity;
        folderStore = new FolderStore(activity);
        progressStore = new ProgressStore(activity);
    }

    /**
     * index points into both "language_list" and "language_id_list", which hold a language's name
     * and id at the same position. The title fills the LANGUAGE placeholder of the string resource
     * with that name. Any exception, such as a null list or an index out of range, shows the error
     * toast instead of a dialog.
     */
    public void confirmDeleteLanguage(int index) {
        try {
            final ArrayList<String> languageList = progressStore.getSettingList("language_list");
            final ArrayList<String> languageIdList = progressStore.getSettingList("language_id_list");
            // Built with the appcompat AlertDialog, unlike the framework AlertDialog used by the
            // rename, create, word, error and success dialogs.
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.deleteLanguage)
                            .replace("LANGUAGE", languageList.get(index)))
                    .setMessage(R.string.deleteLanguageMsg)
                    .setPositiveButton(R.string.remove, null).setNegativeButton(R.string.cancel, null);
            // Both buttons are created with null listeners; DeleteLanguageListener attaches the
            // real handlers when the dialog shows.
            final androidx.appcompat.app.AlertDialog dialog = builder.create();
            // The listener receives both list objects and the index, so the confirm handler edits
            // the same lists read here before saving them.
            dialog.setOnShowListener(new DeleteLanguageListener(this, dialog, languageIdList, index, languageList));
            dialog.show();
        }
        catch (Exception e) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the input method service to show the soft keyboard for view; a failure is printed and
     * reported with the error toast.
     */
    private void showKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the folders at the selected positions of languageId's list. selected must be in
     * ascending order for the backward loop to stay correct.
     */
    public void confirmDeleteFolders(final String languageId, final ArrayList<Integer> selected) {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.deleteFolder)
                .setMessage(R.string.deleteFolderMsg)
                .setPositiveButton(R.string.delete, null).setNegativeButton(R.string.cancel, null);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Handlers are set on the shown dialog's buttons rather than through the builder, so the
        // dialog closes only through the cancel() and dismiss() calls below.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The confirm button was pressed
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The folder list is loaded when the user confirms, not when the dialog
                        // opens.
                        ArrayList<Folder> folders = folderStore.loadFolders(languageId);
                        for (int i = selected.size() - 1; i >= 0; i--) {
                            // The name is read before removal because it is the key of the
                            // folder's cards, which are then saved as an empty list. Example:
                            // selected [0, 2] removes position 2 first, then 0, so position 0
                            // still points at the right folder.
                            String oldName = folders.get(selected.get(i)).getName();
                            folders.remove(selected.get(i).intValue());
                            folderStore.saveCards(oldName, languageId, new ArrayList<Card>());
                        }
                        // Saved once after the loop, so the list is written only after every
                        // selected folder is gone.
                        folderStore.saveFolders(languageId, folders);
                        dialog.cancel();
                        ((FoldersActivity) activity).refreshFolderList();
                    }
                });
                // The cancel button was pressed
                Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // show() triggers the listener above, which wires the buttons.
        dialog.show();
    }

    /**
     * folderName is matched against folder names and is also the key DeleteWordsConfirmClick uses to
     * load cards. The folder's timestamp is updated even if the user then cancels.
     */
    public void confirmDeleteWord(final String folderName, final String languageId, final ArrayList<Integer> selected) {

        // Only the first folder with a matching name gets the new time.
        ArrayList<Folder> folders = folderStore.loadFolders(languageId);
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getName().equals(folderName)) {
                folders.get(i).setLastUsed(System.currentTimeMillis());
                // Saved inside the loop right before break, so the list is written at most once
                // and only when a match is found.
                folderStore.saveFolders(languageId, folders);
                break;
            }
        }

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.deleteWord)
                .setMessage(R.string.deleteWordMsg)
                .setPositiveButton(R.string.delete, null).setNegativeButton(R.string.cancel, null);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // DeleteWordsListener carries the folder, language id and selected positions to the
        // confirm handler, which reloads the cards on click.
        dialog.setOnShowListener(new DeleteWordsListener(this, dialog, folderName, languageId, selected));
        dialog.show();
    }

    /**
     * Copies each selected folder, inserting the copy right after the original with a free name
     * and the original's cards. Working from the last selected position back means an insertion at
     * p + 1 only shifts later positions: with selected [1, 3], the copy of 3 goes to 4, then the
     * copy of 1 to 2. Any exception shows the duplicate error dialog instead.
     */
    public void duplicateFolders(String languageId, ArrayList<Integer> selected) {
        try {
            ArrayList<Folder> folders = folderStore.loadFolders(languageId);
            for (int i = selected.size() - 1; i >= 0; i--) {
                String oldName = folders.get(selected.get(i)).getName();
                // newName starts as the original name, so the first scan always matches the
                // original itself. Example: with only "A" present, "A" matches, becomes "A (2)",
                // the scan restarts and finds nothing, so the copy is "A (2)".
                String newName = oldName + "";
                // Each match bumps the suffix and restarts the scan, so a numbered name listed
                // before the original is still seen. With "A (2)" and "A", the name becomes "A (3)".
                int j = 0;
                int n = 2;
                while (j < folders.size()) {
                    if (folders.get(j).getName().equals(newName)) {
                        newName = oldName + " (" + n + ")";
                        ++n;
                        j = -1;
                    }
                    ++j;
                }
                // The copy takes the original's language id and the same fresh-folder values
                // showCreateFolderDialog uses, with the current time.
                folders.add(selected.get(i) + 1, new Folder(
                        newName,
                        folders.get(selected.get(i)).getLanguageId(),
                        false, "", -1, System.currentTimeMillis()
                ));
                // Cards are copied under the new name, since a folder's cards are stored by folder
                // name and language id.
                folderStore.saveCards(newName, languageId, folderStore.loadCards(oldName, languageId));
            }
            // The folder list is saved once after all copies are inserted.
            folderStore.saveFolders(languageId, folders);
            ((FoldersActivity) activity).refreshFolderList();
        }catch (Exception e) {
            showErrorDialog(activity.getString(R.string.duplicate_error));
            e.printStackTrace();
        }
    }

    /**
     * position indexes languageId's folder list. The list is reloaded at click time and the same
     * position is renamed.
     */
    public void showRenameFolderDialog(final String languageId, final int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_folder, null);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.rename, null)
                .setNegativeButton(R.string.cancel, null).create();
        // The dialog is shown before the field is filled and the buttons are fetched;
        // setCancelable(false) means only the buttons close it.
        dialog.show();
        final Spinner spinner = view.findViewById(R.id.spinner_language);
        // The language spinner is hidden; the renamed folder stays in languageId.
        spinner.setVisibility(View.GONE);
        final EditText folder = view.findViewById(R.id.edittext_folder);
        final ArrayList<Folder> folders = folderStore.loadFolders(languageId);
        // The field starts with the current name and the cursor at its end.
        folder.setText(folders.get(position).getName());
        folder.setSelection(folder.getText().toString().length());
        // Fetched after show(), when the buttons exist. It is not disabled here, so it stays
        // enabled until an edit lets the watcher below decide.
        final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean alreadyExists = false;
                ArrayList<Folder> foldersInFolder = folderStore.loadFolders(languageId);

                // Names containing "." or "/" are rejected with error001 before any duplicate
                // check.
                if (folder.getText().toString().contains(".") || folder.getText().toString().contains("/")) {
                    Toast.makeText(activity, R.string.error001, Toast.LENGTH_SHORT).show();
                } else {
                    // Every folder, including the one being renamed, is compared, so keeping the
                    // current name unchanged also counts as existing and shows error002.
                    for (int i = 0; i < foldersInFolder.size(); i++) {
                        if (foldersInFolder.get(i).getName().equals(folder.getText().toString())) {
                            alreadyExists = true;
                            break;
                        }
                    }

                    if (!alreadyExists) {
                        // The old name is taken before setName so its cards can be moved.
                        String oldFolderName = foldersInFolder.get(position).getName();
                        String newFolderName = folder.getText().toString();
                        foldersInFolder.get(position).setName(newFolderName);
                        foldersInFolder.get(position).setLastUsed(System.currentTimeMillis());
                        // The list is saved with the new name first, then the cards are copied
                        // from the old name to the new one and the old name's cards are saved
                        // empty, since cards are keyed by folder name.
                        folderStore.saveFolders(languageId, foldersInFolder);
                        folderStore.saveCards(newFolderName, languageId, folderStore.loadCards(oldFolderName, languageId));
                        folderStore.saveCards(oldFolderName, languageId, new ArrayList<Card>());
                        // Closed only on success; rejected names leave the dialog open with a
                        // toast.
                        dialog.cancel();
                        ((FoldersActivity) activity).refreshFolderList();
                    }
                    else {
                        Toast.makeText(activity, R.string.error002, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        folder.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checked after each edit, the button is enabled only for a name of 1 to 31
                // characters. Example: an empty field disables it, "Verbs" enables it, a
                // 32-character name disables it.
                positiveButton.setEnabled(!folder.getText().toString().equals("") && folder.getText().toString().length() < 32);
            }
        });

    }

    /**
     * Returns false without showing anything when no language ids are stored or any exception
     * occurs, and true once the dialog is shown. A null name or id list is treated as empty, so it
     * also returns false.
     */
    public boolean showCreateFolderDialog() {

        try {
            // Reset first so a false return leaves no id from an earlier call.
            selectedLanguageId = "";

            ArrayList<String> languageList = progressStore.getSettingList("language_list");
            ArrayList<String> idList = progressStore.getSettingList("language_id_list");

            if (languageList == null || idList == null) {
                languageList = new ArrayList<>();
                idList = new ArrayList<>();
            }

            // With no ids there is no language to put a folder in, so nothing is shown.
            if (idList.size() == 0) return false;

            // The spinner starts on its first item, so the first id is the default target.
            selectedLanguageId = idList.get(0);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_folder, null);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton(R.string.create, null)
                    .setNegativeButton(R.string.cancel, null).create();
            dialog.show();
            final Spinner spinner = view.findViewById(R.id.spinner_language);
            final EditText folder = view.findViewById(R.id.edittext_folder);

            final ArrayList<String> languageIds = idList;
            // The spinner shows names from "language_list"; its position indexes the id list, so
            // the two lists must stay aligned.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, languageList);

            // Set the layout for the spinner's items
            adapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Updates the shared field the create handler reads on click.
                    selectedLanguageId = languageIds.get(spinner.getSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Disabled until the watcher below sees a valid name, since the field starts empty.
            positiveButton.setEnabled(false);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads selectedLanguageId at click time, so the current spinner choice decides
                    // the target list.
                    ArrayList<Folder> folders = folderStore.loadFolders(selectedLanguageId);
                    // Same rules as rename: "." or "/" gives error001, a name already in the
                    // target language gives error002.
                    if (folder.getText().toString().contains(".") || folder.getText().toString().contains("/")) {
                        Toast.makeText(activity, R.string.error001, Toast.LENGTH_SHORT).show();
                    } else {

                        boolean alreadyExists = false;
                        for (int i = 0; i < folders.size(); i++) {
                            if (folders.get(i).getName().equals(folder.getText().toString())) {
                                alreadyExists = true;
                                break;
                            }
                        }

                        if (!alreadyExists) {
                            String folderName = folder.getText().toString();
                            // The new folder goes at the end of the list with the current time,
                            // and an empty card list is saved under its name.
                            folders.add(new Folder(folderName, selectedLanguageId, false, "", -1, System.currentTimeMillis()));
                            folderStore.saveFolders(selectedLanguageId, folders);
                            folderStore.saveCards(folder.getText().toString(), selectedLanguageId, new ArrayList<Card>());
                            dialog.cancel();
                            ((FoldersActivity) activity).refreshFolderList();
                        }
                        else {
                            Toast.makeText(activity, R.string.error002, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            folder.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Same 1 to 31 character rule as the rename dialog.
                    positiveButton.setEnabled(!folder.getText().toString().equals("") && folder.getText().toString().length() < 32);
                }
            });

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows message as a plain dialog; if the window cannot take a dialog, which raises
     * BadTokenException, the text is shown as a toast instead.
     */
    public void showMessageRes(int message) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(message);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }catch (WindowManager.BadTokenException e) {
            Toast.makeText(activity, activity.getString(message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as showMessageRes for a plain string.
     */
    public void showMessage(String message) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(message);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }catch (WindowManager.BadTokenException e) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one editable word row whose main field is prefilled, focused and hinted with the
     * language name; the remaining controls handle the optional transcription.
     */
    private View createWordRow(final String language, String text, String textTranscription) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_word_fragment, null);
        final EditText word = view.findViewById(R.id.edittext_text);
        final EditText transcription = view.findViewById(R.id.edittext_text_transcription);
        word.setText(text);
        word.setSelection(word.getText().toString().length());
        word.requestFocus();
        // The string resource's LANGUAGE placeholder is replaced with the language name.
        word.setHint(activity.getString(R.string.word_help).replace("LANGUAGE", language));

        // An empty textTranscription hides the transcription field and keeps its reveal button;
        // any other text fills the field and hides the button.
        if (!textTranscription.equals("")) {
            transcription.setText(textTranscription);
            view.findViewById(R.id.button_text_transcription).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.edittext_text_transcription).setVisibility(View.GONE);
        }
        transcription.setHint(activity.getString(R.string.words_transcription_help).replace("LANGUAGE", language));

        // Revealing the transcription shows and focuses the field, then hides the button for good
        // in this row.
        view.findViewById(R.id.button_text_transcription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                view.findViewById(R.id.edittext_text_transcription).setVisibility(View.VISIBLE);
                view.findViewById(R.id.edittext_text_transcription).requestFocus();
                button.setVisibility(View.GONE);
            }
        });

        // The character popup writes into this row's transcription field.
        view.findViewById(R.id.button_chars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCharPopup(transcription);
            }
        });
        // Hidden at first; the focus listener below shows it.
        view.findViewById(R.id.button_chars).setVisibility(View.GONE);

        // While the transcription field has focus the keyboard is raised and the character button
        // shows; losing focus hides that button again.
        transcription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocused) {
                if (isFocused) {
                    showKeyboard(transcription);
                    view.findViewById(R.id.button_chars).setVisibility(View.VISIBLE);
                }
                else {
                    view.findViewById(R.id.button_chars).setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * Same row as createWordRow, for a translation, without language hints; the transcription
     * button, character button and focus handling behave the same.
     */
    private View createTranslationRow(String text, String textTranscription) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_word_fragment, null);
        final EditText translation = view.findViewById(R.id.edittext_text);
        final EditText transcription = view.findViewById(R.id.edittext_text_transcription);
        translation.setText(text);
        translation.setSelection(translation.getText().toString().length());
        translation.requestFocus();

        if (!textTranscription.equals("")) {
            transcription.setText(textTranscription);
            view.findViewById(R.id.button_text_transcription).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.edittext_text_transcription).setVisibility(View.GONE);
        }

        view.findViewById(R.id.button_text_transcription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                view.findViewById(R.id.edittext_text_transcription).setVisibility(View.VISIBLE);
                view.findViewById(R.id.edittext_text_transcription).requestFocus();
                button.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.button_chars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCharPopup(transcription);
            }
        });
        view.findViewById(R.id.button_chars).setVisibility(View.GONE);

        transcription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocused) {
                if (isFocused) {
                    showKeyboard(transcription);
                    view.findViewById(R.id.button_chars).setVisibility(View.VISIBLE);
                }
                else {
                    view.findViewById(R.id.button_chars).setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * wordIndex -1 adds a new card; any other value edits the card at that index in folderName's
     * list. languageId must be in "language_id_list", or indexOf gives -1 and get throws.
     */
    public void showWordDialog(final String folderName, final String languageId, final int wordIndex) {

        // The folder's time is updated when the dialog opens and again on a successful save.
        ArrayList<Folder> folders = folderStore.loadFolders(languageId);
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getName().equals(folderName)) {
                folders.get(i).setLastUsed(System.currentTimeMillis());
                folderStore.saveFolders(languageId, folders);
                break;
            }
        }

        ArrayList<String> languageList = progressStore.getSettingList("language_list");
        // The language name is taken at the id's position, so both setting lists must be aligned.
        final String languageName = languageList.get(progressStore.getSettingList("language_id_list").indexOf(languageId));

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_word, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view);
        AlertDialog dialog;

        // These lists track which rows are on screen; the save handler reads only them, and each
        // delete button removes its row from both the layout and its list.
        final ArrayList<View> words = new ArrayList<>();
        final ArrayList<View> translations = new ArrayList<>();

        // Add mode starts with one empty translation row and one empty word row, then raises the
        // keyboard on the word field.
        if (wordIndex == -1) {
            builder.setPositiveButton(R.string.add, null);
            builder.setNegativeButton(R.string.cancel, null);

            dialog = builder.create();
            // Shown before getButton is used below, since the buttons are only set up once the
            // dialog is shown.
            dialog.show();

            // Create the initial translation
            final View translation = createTranslationRow("", "");
            ((LinearLayout) view.findViewById(R.id.layout_translations)).addView(translation, translations.size());
            // Rows are inserted at the index equal to the list size, right after the rows already
            // added, ahead of any other children the layout holds.
            translations.add(translation);

            // Removing the only translation row is allowed; the save handler then refuses with
            // no_word_translation.
            translation.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayout) view.findViewById(R.id.layout_translations)).removeView(translation);
                    translations.remove(translation);
                }
            });

            final View word = createWordRow(languageName, "", "");
            ((LinearLayout) view.findViewById(R.id.layout_words)).addView(word, words.size());
            words.add(word);

            word.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayout) view.findViewById(R.id.layout_words)).removeView(word);
                    words.remove(word);
                }
            });

            // The keyboard is requested for the first word field after the rows are in place.
            View wordEditText = word.findViewById(R.id.edittext_text);
            showKeyboard(wordEditText);

        }
        else {
            builder.setPositiveButton(R.string.edit, null);
            builder.setNegativeButton(R.string.cancel, null);

            dialog = builder.create();
            dialog.show();

            // Edit mode fills one row per stored word and translation; notes are read at the same
            // index, so each notes list must be at least as long as its text list.
            final Card card = folderStore.loadCards(folderName, languageId).get(wordIndex);

            for (int i = 0; i < card.getWords().size(); i++) {
                final View word = createWordRow(languageName, card.getWords().get(i), card.getWordNotes().get(i));
                ((LinearLayout) view.findViewById(R.id.layout_words)).addView(word, words.size());
                words.add(word);
                word.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LinearLayout) view.findViewById(R.id.layout_words)).removeView(word);
                        words.remove(word);
                    }
                });
            }

            for (int i = 0; i < card.getTranslations().size(); i++) {
                final View translation = createTranslationRow(card.getTranslations().get(i), card.getTranslationNotes().get(i));
                ((LinearLayout) view.findViewById(R.id.layout_translations)).addView(translation, translations.size());
                translations.add(translation);
                translation.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LinearLayout) view.findViewById(R.id.layout_translations)).removeView(translation);
                        translations.remove(translation);
                    }
                });
            }
            ((EditText) view.findViewById(R.id.edittext_association)).setText(card.getAssociation());
        }

        final AlertDialog currentDialog = dialog;
        view.findViewById(R.id.button_add_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extra word rows are added only when the boolean setting read here is true,
                // default false; otherwise PremiumActivity is started and no row is added.
                if (progressStore.getBooleanSetting("ppppppp", false)) {
                    final View word = createWordRow(languageName, "", "");
                    ((LinearLayout) view.findViewById(R.id.layout_words)).addView(word, words.size());
                    words.add(word);
                    word.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LinearLayout) view.findViewById(R.id.layout_words)).removeView(word);
                            words.remove(word);
                        }
                    });
                }
                else {
                    Intent intent = new Intent(activity, PremiumActivity.class);
                    activity.startActivity(intent);
                }
            }
        });

        // Same check as the add-word button, for translation rows.
        view.findViewById(R.id.button_add_translation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressStore.getBooleanSetting("ppppppp", false)) {
                    final View linearLayout = createTranslationRow("", "");
                    ((LinearLayout) view.findViewById(R.id.layout_translations)).addView(linearLayout, translations.size());
                    translations.add(linearLayout);
                    linearLayout.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LinearLayout) view.findViewById(R.id.layout_translations)).removeView(linearLayout);
                            translations.remove(linearLayout);
                        }
                    });
                }
                else {
                    Intent intent = new Intent(activity, PremiumActivity.class);
                    activity.startActivity(intent);
                }
            }
        });

        Button positiveButton = currentDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one word row and one translation row, and every row's main
                // field non-empty; transcription fields may be empty.
                if (words.size() == 0 || translations.size() == 0) {
                    Toast.makeText(activity, R.string.no_word_translation, Toast.LENGTH_SHORT).show();
                }
                else {

                    boolean wordsAndTranslationsFilled = true;
                    // Each loop checks every row's main field; one empty field is enough to block
                    // the save.
                    for (int i = 0; i < words.size(); i++) {
                        if (((EditText) words.get(i).findViewById(R.id.edittext_text)).getText().toString().equals("")) {
                            wordsAndTranslationsFilled = false;
                        }
                    }
                    for (int i = 0; i < translations.size(); i++) {
                        if (((EditText) translations.get(i).findViewById(R.id.edittext_text)).getText().toString().equals("")) {
                            wordsAndTranslationsFilled = false;
                        }
                    }

                    if (wordsAndTranslationsFilled) {

                        // Each row gives its text and its transcription at the same index, so a
                        // card's notes lists line up with its texts, with empty strings for
                        // transcriptions never typed.
                        ArrayList<String> wordList = new ArrayList<>();
                        ArrayList<String> wordTranscriptionList = new ArrayList<>();
                        ArrayList<String> translationList = new ArrayList<>();
                        ArrayList<String> translationTranscriptionList = new ArrayList<>();
                        for (int i = 0; i < words.size(); i++) {
                            wordList.add(((EditText) words.get(i).findViewById(R.id.edittext_text)).getText().toString());
                            wordTranscriptionList.add(((EditText) words.get(i).findViewById(R.id.edittext_text_transcription)).getText().toString());
                        }
                        for (int i = 0; i < translations.size(); i++) {
                            translationList.add(((EditText) translations.get(i).findViewById(R.id.edittext_text)).getText().toString());
                            translationTranscriptionList.add(((EditText) translations.get(i).findViewById(R.id.edittext_text_transcription)).getText().toString());
                        }

                        String id;
                        // A new card gets a fresh id; an edited card keeps the id of the card at
                        // wordIndex.
                        if (wordIndex == -1) id = IdGenerator.generateId();
                        else id = folderStore.loadCards(folderName, languageId).get(wordIndex).getId();
                        // The card records the folder name and language id it belongs to.
                        Card card = new Card(wordList, translationList, folderName, languageId, id);
                        card.setWordNotes(wordTranscriptionList);
                        card.setTranslationNotes(translationTranscriptionList);
                        card.setAssociation(((EditText) view.findViewById(R.id.edittext_association)).getText().toString());

                        ArrayList<Folder> folders = folderStore.loadFolders(languageId);
                        for (int i = 0; i < folders.size(); i++) {
                            if (folders.get(i).getName().equals(folderName)) {
                                folders.get(i).setLastUsed(System.currentTimeMillis());
                                folderStore.saveFolders(languageId, folders);
                                break;
                            }
                        }

                        // Cards are reloaded before writing; in edit mode the card at wordIndex is
                        // replaced in place, otherwise the new card is appended.
                        ArrayList<Card> cards = folderStore.loadCards(folderName, languageId);

                        // A null card list shows the error toast and leaves the dialog open.
                        if (cards != null) {
                            if (wordIndex != -1) {
                                cards.remove(wordIndex);
                                cards.add(wordIndex, card);
                            }
                            else {
                                cards.add(card);
                            }
                            folderStore.saveCards(folderName, languageId, cards);

                            // recordWordLearned receives today's count plus one on each save,
                            // edits included.
                            progressStore.recordWordLearned(progressStore.getWordsToday() + 1);

                            ((WordsActivity) activity).refreshList();
                            currentDialog.cancel();
                        }
                        else Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(activity, R.string.empty_word_translation, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        Button b = currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.dismiss();
            }
        });

    }

    /**
     * Shows text in the error layout; if showing throws BadTokenException, the text goes to a
     * toast instead.
     */
    public void showErrorDialog(String text) {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_error, null);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(view).create();
            dialog.show();
            ((TextView) view.findViewById(R.id.textview_error)).setText(text);
        }catch (WindowManager.BadTokenException e) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as showErrorDialog with the success layout.
     */
    public void showSuccessDialog(String text) {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_success, null);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .create();
            dialog.show();
            ((TextView) view.findViewById(R.id.textview_success)).setText(text);
        }catch (WindowManager.BadTokenException e) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a popup of character buttons at the top center of editText's window; each button
     * appends its own label to editText, and the close button dismisses the popup.
     */
    private void showCharPopup(EditText editText) {
        // Inflate the PopupWindow's layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_chars, null);

        // Set up the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, // Width
                ViewGroup.LayoutParams.WRAP_CONTENT,  // Height
                true
        );

        popupWindow.setOutsideTouchable(true);
        // The constructor's focusable flag is overridden to false, so editText keeps input focus;
        // with a background set and outside touch on, a tap outside closes the popup.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // Show the PopupWindow
        popupWindow.showAtLocation(editText.getRootView(), Gravity.TOP | Gravity.CENTER, 0, 0);

        // Action for the close button
        View closeButton = popupView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss(); // Closes the PopupWindow
            }
        });

        // Actions for the character buttons
        View.OnClickListener charButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                // Rebuilds the text with the label appended at the end, whatever the cursor
                // position was, then moves the cursor to the end.
                editText.setText(editText.getText().toString() + button.getText());
                editText.setSelection(editText.getText().toString().length());
            }
        };

        // Apply the listener to all the buttons
        popupView.findViewById(R.id.char_1).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_2).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_3).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_4).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_5).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_6).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_7).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_8).setOnClickListener(charButtonClickListener);

        popupView.findViewById(R.id.char_11).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_12).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_13).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_14).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_15).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_16).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_17).setOnClickListener(charButtonClickListener);
        popupView.findViewById(R.id.char_18).setOnClickListener(charButtonClickListener);
    }

}
