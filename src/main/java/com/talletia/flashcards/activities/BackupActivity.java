/*
 * Backs up the app's stored data to Google Drive as one plain-text file titled FlashcardsPro, and
 * restores data from it. onCreate reads the requested action from the intent, startAction queries
 * Drive for text/plain files, and onBackupFilesFound picks a FlashcardsPro file and asks the user
 * what to do. A backup turns settings.list and every language's .folder files into text through
 * buildBackupData. It then either creates a new file (createBackup) or overwrites the found one
 * (exportBackup). A restore reads the file, and parseBackupData writes the internal files back and
 * reloads the stores. The text is a version line followed by blocks that each start with a line
 * count, so building and parsing must keep the same order.
 */
package com.talletia.flashcards.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import com.talletia.dictionary.R;

import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * getDriveResourceClient is inherited rather than defined here, and startAction below overrides a
 * hook of the base class.
 */
public class BackupActivity extends BaseActivity {

    //Vars
    private int action = -1;

    /**
     * Supplies the theme id and the language_list and language_id_list settings, which
     * buildBackupData and parseBackupData both walk in the same index order.
     */
    private ProgressStore settings;
    /**
     * Gives the folder names of each language id for a backup, and takes the restored folder names
     * through reloadFolders.
     */
    private FolderStore wordStore;
    /**
     * Shows the success and error dialogs that end a backup or restore.
     */
    private FlashcardDialogs messenger;
    /**
     * Each result helper hides it, and onBackPressed refuses to leave while it is still visible.
     */
    private ProgressBar progressBar;
    private TextView messageView;

    /**
     * The reason is appended after a space; the Drive failure handlers pass an empty reason, so
     * only the base message shows.
     */
    private void showBackupFailed(String reason){
        progressBar.setVisibility(View.GONE);
        messenger.showErrorDialog(getString(R.string.dialog_backup_backup_failed_message) + " " + reason);
    }

    /**
     * The dialog can't be cancelled, so the user must press OK, which closes the activity with the
     * same exit animation used elsewhere.
     */
    private void showConnectionError(){
        new AlertDialog.Builder(BackupActivity.this)
                .setTitle(R.string.dialog_backup_connection_error)
                .setMessage(R.string.dialog_backup_connection_error_message)
                .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Call for finish
                BackupActivity.this.finish();
                BackupActivity.this.overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
            }
        }).show();
    }

    /**
     * Works like showBackupFailed but with the restore message; the reason comes from
     * parseBackupData or onRestoreFailed.
     */
    private void showRestoreFailed(String reason){
        progressBar.setVisibility(View.GONE);
        messenger.showErrorDialog(getString(R.string.dialog_backup_restore_failed_message) + " " + reason);
    }

    /**
     * Called from parseBackupData once every file has been written and the stores reloaded.
     */
    private void showRestoreSuccess(){
        progressBar.setVisibility(View.GONE);
        messenger.showSuccessDialog(getString(R.string.dialog_backup_restore_successful_message));
    }

    private String buildBackupData(){
        try {

            // Every non-empty piece from readInternalFile ends in "\n", so the counts and the
            // content lines stay aligned as they are appended.
            String backupContent = "";

            //Write current VERSION
            backupContent += "2" + "\n";

            //Write settings to list stored as file
            String settings = readInternalFile("settings.list");

            // Every line from readInternalFile ends in "\n", and the limit -1 keeps blank lines at
            // the end, so one less than the parts equals the number of lines appended below.
            int lines = settings.split("\n", -1).length - 1;
            // With settings "a\nb\n" the split gives a, b and an empty part, so 2 is written here.
            backupContent += lines + "\n";

            backupContent += settings;

            //Write all folderInfos and topics for each language
            ArrayList settingsLanguages = this.settings.getSettingList("language_list");
            ArrayList settingsLanguageIds = this.settings.getSettingList("language_id_list");

            // If either list is missing, both count as empty and the backup holds only the version
            // and settings blocks.
            if (settingsLanguages == null || settingsLanguageIds == null){
                settingsLanguages = new ArrayList();
                settingsLanguageIds = new ArrayList();
            }

            // The loop counts entries of language_list but looks up ids by the same index, so
            // language_id_list needs at least as many entries or get throws and the method returns
            // null. No language count is written; the parser takes that number from its own
            // settings.
            for (int i = 0; i < settingsLanguages.size(); i++){
                //Write folderInfo count
                ArrayList folderInfos = wordStore.getFolderNames((String) settingsLanguageIds.get(i));
                backupContent += folderInfos.size() + "\n";

                // The file name joins the language id and the folder name with a backslash, which
                // is an ordinary character in an internal file name; parseBackupData writes back
                // under the same name.
                for (int j = 0; j < folderInfos.size(); j++){
                    //Write folderInfo name
                    backupContent += folderInfos.get(j) + "\n";

                    //Write folderInfo data size
                    String data = readInternalFile(settingsLanguageIds.get(i) + "\\" + folderInfos.get(j) + ".folder");
                    lines = data.split("\n", -1).length - 1;
                    backupContent += lines + "\n";

                    //Write folderInfo data
                    backupContent += data;
                }
            }

            return backupContent;

        } catch (Exception e1){
            e1.printStackTrace();
        }
        // A null result makes the write in writeBackupToDrive or writeBackupToFile throw, so that
        // Drive chain ends in its failure handler.
        return null;
    }

    //action: 0 = backup, 1 = restore
    private void onBackupFilesFound(final int action, MetadataBuffer files){
        // A null buffer leads to no dialog at all. Otherwise, among files titled exactly
        // FlashcardsPro, a file replaces the current pick when its creation time is later than the
        // pick's stored modified time, and that modified time is the one the dialog shows.
        if (files != null){
            //Extract all FlashcardsPro files
            Date fileModiDate = null;
            DriveFile latestFile = null;
            for (int i = 0; i < files.getCount(); i++){
                //Check name
                if (files.get(i).getTitle().equals("FlashcardsPro")){
                    //If more recent than yet stored update fileDriveId
                    if (fileModiDate == null || fileModiDate.getTime() < files.get(i).getCreatedDate().getTime()){
                        latestFile = files.get(i).getDriveId().asDriveFile();
                        fileModiDate = files.get(i).getModifiedDate();
                    }
                }
            }

            //Check if any file is found and act accordingly
            if (latestFile != null){
                //Display dialog, that backup is already there
                DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);

                // The confirm message replaces the XXX placeholder with that modified time,
                // formatted as yyyy/MM/dd HH:mm in the English locale.
                AlertDialog.Builder starterDialog;
                // Action 0 asks before overwriting the found file with exportBackup, and action 1
                // asks before restoring from it with restoreFromDrive. Any other value returns
                // without a dialog and leaves the loading screen up.
                switch (action){
                    case 0:{
                        // The pick is copied to a final local so the click listener can capture
                        // it.
                        final DriveFile fileID = latestFile;
                        starterDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.dialog_backup_found)
                                .setMessage(getString(R.string.dialog_backup_found_message_backup).replace("XXX", format.format(fileModiDate)))
                                .setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Backup and overwrite
                                        exportBackup(fileID);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Cancel closes both the dialog and the activity.
                                        finish();
                                        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
                                    }});
                        break;
                    }
                    case 1: {
                        final DriveFile fileID = latestFile;
                        starterDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.dialog_backup_found)
                                .setMessage(getString(R.string.dialog_backup_found_message_restore).replace("XXX", format.format(fileModiDate)))
                                .setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Restore and overwrite data
                                        restoreFromDrive(fileID);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
                                    }
                                });
                        break;
                    }
                    default: return;
                }
                starterDialog.show();
            } else {
                //Display "no backup found"-dialog
                AlertDialog.Builder starterDialog;
                // With no file found, a backup goes straight to createBackup with no dialog, while
                // a restore offers to create a new backup instead.
                switch (action){
                    case 0:{
                        //Perform backup
                        createBackup();
                        return;
                    }
                    case 1: {
                        starterDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.dialog_backup_not_found)
                                .setMessage(R.string.dialog_backup_not_found_message)
                                .setCancelable(false).setPositiveButton(R.string.dialog_backup_create, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Create a new backup
                                        createBackup();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
                                    }
                                });
                        break;
                    }
                    default: return;
                }
                starterDialog.show();
            }
        }
    }

    /**
     * Reached when the Drive query itself fails; the connection dialog then closes the activity.
     */
    private void onFileQueryFailed(Exception e){
        //Show connection error
        showConnectionError();
        e.printStackTrace();
    }

    //Backup to drive
    private Task<DriveFile> writeBackupToDrive(Task<DriveFolder> folderTask, Task<DriveContents> driveDataTask, Task<Void> task) throws Exception{
        DriveFolder folder = folderTask.getResult();
        DriveContents driveContents = driveDataTask.getResult();

        // The writer must close before createFile so the text is flushed into the contents; it
        // encodes with the platform default charset.
        try (Writer writer = new OutputStreamWriter(driveContents.getOutputStream())) {
            writer.write(buildBackupData());
        }

        // The title and MIME type match what queryBackupFiles filters on and what
        // onBackupFilesFound looks for, so a later run can find this file.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("FlashcardsPro").setMimeType("text/plain").build();
        // The file goes into the Drive root folder that createBackup fetched.
        return getDriveResourceClient().createFile(folder, changeSet, driveContents);
    }

    private void onBackupUploaded(DriveFile file){
        //Show backup created
        showBackupCreated();
    }
    private void onBackupUploadFailed(Exception e){
        //Show backup failed
        showBackupFailed("");
        e.printStackTrace();
    }

    //Overwrite existing backup file on drive
    private Task<Void> writeBackupToFile(Task<DriveContents> driveDataTask) throws Exception{
        DriveContents consistentContents = driveDataTask.getResult();

        try (OutputStream outputStream = consistentContents.getOutputStream()){
            // getBytes uses the platform default charset, as the writer in writeBackupToDrive
            // does.
            outputStream.write(buildBackupData().getBytes());
        }

        return getDriveResourceClient().commitContents(consistentContents, null);
    }

    private void onSaveSucceeded(Void aVoid){
        //Show backup created
        showBackupCreated();
    }

    private void onSaveFailed(Exception e){
        //Show backup failed
        showBackupFailed("");
        e.printStackTrace();
    }

    /**
     * readLine drops line terminators and each line gets "\n" back, so the text splits into the
     * same lines buildBackupData wrote, and "\r\n" endings also come out as "\n". parseBackupData
     * shows the success or failure dialog from here, because restoreFromDrive attaches no success
     * listener. discardContents then closes the contents without changes.
     */
    private Task<Void> readBackupFromFile(Task<DriveContents> driveDataTask) throws Exception{
        DriveContents consistentDriveContents = driveDataTask.getResult();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(consistentDriveContents.getInputStream()))){
            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }

            String backupData = builder.toString();

            //Parse backup data and write it to internal files
            parseBackupData(backupData);
        }

        return getDriveResourceClient().discardContents(consistentDriveContents);
    }

    /**
     * Covers failures in opening, reading or discarding the file; errors while parsing are caught
     * inside parseBackupData.
     */
    private void onRestoreFailed(Exception e){
        //Show restore failed
        showRestoreFailed(getString(R.string.dialog_backup_unexpected_error));
        e.printStackTrace();
    }

    /**
     * Returns null on any exception, such as a file that doesn't exist. Every line gains a "\n",
     * so a file without a final line break comes back with one, and an empty file gives "".
     */
    private String readInternalFile(String path){
        try {
            String output = "";

            //Open file and read
            FileInputStream fileInput = this.openFileInput(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInput));

            String str = "";
            while((str = bufferedReader.readLine()) != null)
                output += str + "\n";

            bufferedReader.close();
            fileInput.close();

            return output;

        } catch (Exception e1){}
        return null;
    }

    //Backup to Google Drive
    private void exportBackup(DriveFile driveFile){
        //Open file in write-only mode
        Task<DriveContents> driveContentsTask = getDriveResourceClient().openFile(driveFile, DriveFile.MODE_WRITE_ONLY);
        // Both listeners are bound to the activity, so they are removed when it stops.
        driveContentsTask.continueWithTask(this::writeBackupToFile)
                .addOnSuccessListener(this,this::onSaveSucceeded)
                .addOnFailureListener(this,this::onSaveFailed);
    }

    //Restore from Google Drive
    private void restoreFromDrive(DriveFile driveFile){
        //Open file in read-only mode
        Task<DriveContents> driveContentsTask = getDriveResourceClient().openFile(driveFile, DriveFile.MODE_READ_ONLY);
        // Only a failure listener is attached, and it is not bound to the activity, so it can
        // still run after the activity stops.
        driveContentsTask
                .continueWithTask(this::readBackupFromFile)
                .addOnFailureListener(this::onRestoreFailed);
    }

    private void parseBackupData(String data){
        try {
            //Split backup data into lines
            String[] lines = data.split("\n", -1);

            int index = 0;
            int count = 0;
            int lineCount = 0;

            //Read backup-data file line by line
            //Check version of project
            String newContent = "";
            int version = Integer.parseInt(lines[index]);
            // Only version 2 is parsed. Version 1 reports too old, anything above 2 reports too
            // new, and 0 or below gives the unexpected error.
            switch (version){
                case 2: {
                    //Current version
                    //Read settings
                    index++;
                    lineCount = Integer.parseInt(lines[index]);
                    int start = index + 1;
                    for (int i = start; i < start + lineCount; i++){
                        newContent += lines[i] + "\n";
                        // index moves only inside the loop, so a count of 0 leaves it on the count
                        // line and the next read stays aligned.
                        index = i;
                    }
                    // settings.list is written before the language lists below are read.
                    if (!writeInternalFile("settings.list", newContent)) throw new Exception("settings.list not written");

                    //Update data in memory
                    ArrayList<String> settingsLanguages = settings.getSettingList("language_list");
                    // The data holds no language count, so the loop runs once for each entry of
                    // language_list as getSettingList returns it at this point, after
                    // settings.list was written.
                    ArrayList<String> settingLanguageIds = settings.getSettingList("language_id_list");

                    if (settingsLanguages == null || settingLanguageIds == null){
                        settingsLanguages = new ArrayList<>();
                        settingLanguageIds = new ArrayList<>();
                    }

                    //Read languages
                    for (int i = 0; i < settingsLanguages.size(); i++){

                        // Gathers this language's folder names for reloadFolders.
                        ArrayList<String> topics = new ArrayList<>();
                        index++;
                        count = Integer.parseInt(lines[index]);

                        for (int j = 0; j < count; j++){
                            //Read topic name
                            index += 1;
                            String topicName = lines[index];
                            topics.add(topicName);

                            //Read topics
                            newContent = "";
                            index += 1;
                            lineCount = Integer.parseInt(lines[index]);
                            int topicStart = index + 1;
                            for (int k = topicStart; k < topicStart + lineCount; k++){
                                newContent += lines[k] + "\n";
                                index = k;
                            }
                            // Files written before a later parse or write error stay written; the
                            // restore is not rolled back.
                            if (!writeInternalFile(settingLanguageIds.get(i) + "\\" + topicName + ".folder", newContent))
                                throw new Exception(topicName + ".folder not written");
                        }

                        //Refresh in memory
                        wordStore.reloadFolders(settingLanguageIds.get(i), topics);
                    }

                    showRestoreSuccess();
                    break;
                }
                case 1: {
                    //Version 1 is no longer supported
                    showRestoreFailed("Error too old");
                    break;
                }
                default: {
                    //Version is too new or unknown
                    String reason = (version > 2)?"Error too new":getString(R.string.dialog_backup_unexpected_error);
                    showRestoreFailed(reason);
                    break;
                }
            }

        } catch (Exception e){
            e.printStackTrace();
            showRestoreFailed(getString(R.string.dialog_backup_unexpected_error));
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name. Failure returns false rather than
     * throwing, so parseBackupData can raise its own message.
     */
    private boolean writeInternalFile(String path, String content){
        try {

            //Call for writing the file sync
            FileOutputStream fileOut = this.openFileOutput(path, Context.MODE_PRIVATE);
            fileOut.write(content.getBytes());
            fileOut.close();
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the MIME type is filtered here; the FlashcardsPro title is checked in
     * onBackupFilesFound.
     */
    private void queryBackupFiles(final int action){
        Query backupFiles = new Query.Builder()
                //Only show files with content type plain text
                .addFilter(Filters.eq(SearchableField.MIME_TYPE,"text/plain"))
                .build();
        getDriveResourceClient().query(backupFiles)
                .addOnSuccessListener(this,files -> onBackupFilesFound(action, files))
                .addOnFailureListener(this,e -> onFileQueryFailed(e));
    }

    /**
     * The root folder and the new contents are requested together, and whenAll waits for both
     * before writeBackupToDrive runs.
     */
    private void createBackup(){
        //Create new file in folder
        Task<DriveFolder> folderTask = getDriveResourceClient().getRootFolder();
        Task<DriveContents> contentsTask = getDriveResourceClient().createContents();
        Tasks.whenAll(folderTask,contentsTask)
                .continueWithTask(task -> writeBackupToDrive(folderTask, contentsTask,task))
                .addOnSuccessListener(this, file -> {onBackupUploaded(file);})
                .addOnFailureListener(this,e -> onBackupUploadFailed(e));
    }

    private void showBackupCreated(){
        progressBar.setVisibility(View.GONE);
        messenger.showSuccessDialog(getString(R.string.dialog_backup_backup_created_message));
    }

    /**
     * -1 means the intent carried no action, so an error toast shows and the activity closes;
     * otherwise the Drive query starts.
     */
    @Override
    protected void startAction(){
        if (action != -1)
            queryBackupFiles(action);
        else {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
        }
    }

    /**
     * Back is ignored while the progress bar is visible, so the user can't leave in the middle of
     * a transfer; super is not called.
     */
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            finish();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //Init vars
        wordStore = new FolderStore(this);
        settings = new ProgressStore(this);
        messenger = new FlashcardDialogs(this);

        //GUI
        try{
            // The theme is set before setContentView so the inflated layout uses it; if the read
            // throws, GreenLightTheme is used.
            setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e){
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }
        setContentView(R.layout.activity_sync);

        progressBar = findViewById(R.id.progressbar);
        messageView = findViewById(R.id.textview);
        messageView.setText(R.string.loading);

        //Process INTENT data
        Bundle extras = getIntent().getExtras();
        // Without extras or without the key, action stays -1 and startAction reports an error.
        if (extras != null)
            action = extras.getInt("action",-1);
    }

}
