/*
 * Finds the Drive folder titled "Flashcards Import" and imports each plain-text file inside it
 * through FolderStore, logging progress in a scrolling text view. Control moves through chained
 * Drive tasks: loadData logs a header and calls queryImportFolder, and a successful result leads
 * to findImportFolder, then loadImportFiles, then logFiles, which runs importFile once per file.
 * Each failure path ends in showError. Both the error path and the finished path hide the progress
 * bar and show OK, and OK closes the screen.
 */
package com.talletia.flashcards.activities.import_export;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.dictionary.R;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataBuffer;

import base.BaseActivity;

import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Shows a progress log while it finds the Drive folder titled "Flashcards Import" and then imports
 * the plain-text files inside it as folders.
 */
public class ImportDriveActivity extends BaseActivity {

    /**
     * Stays null until findImportFolder matches a title. loadImportFiles depends on it being set,
     * because it queries this folder's children.
     */
    private DriveFolder importFolder = null;

    private ProgressBar progressBar;
    private TextView logView;
    private ScrollView bottomScrollView;
    private Button okButton;

    private ProgressStore prefs;
    private FolderStore folderStore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created before setTheme and setContentView because the theme ID is read from it. Any
        // exception while applying the stored theme falls back to the green light theme.
        prefs = new ProgressStore(this);

        try
        {   setTheme(prefs.getIntSetting("themeID", R.style.GreenLightTheme));  }
        catch (Exception e)
        {   setTheme(R.style.GreenLightTheme);  e.printStackTrace();    }

        setContentView(R.layout.activity_sync);

        //ADS
        if(!prefs.getBooleanSetting("ppppppp", false))
        {
            final AdView banner = new AdView(this);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            LinearLayout parentLayout = findViewById(R.id.activity_layout);
            parentLayout.addView(banner);
            banner.setVisibility(View.GONE);

            banner.setAdListener(new AdListener()
            {   @Override   public void onAdLoaded()
                {   banner.setVisibility(View.VISIBLE); }
            });

            final AdRequest adRequest = new AdRequest.Builder().build();

            banner.loadAd(adRequest);
        }

        folderStore = new FolderStore(this);

        okButton = findViewById(R.id.button_ok);
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener()
        {   @Override
            public void onClick(View v)
            {   prefs.setBooleanSetting("activity_restart", true);
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);    }
        } );

        progressBar = findViewById(R.id.progressbar);

        logView = findViewById(R.id.textview);
        logView.setText("");
        bottomScrollView = findViewById(R.id.scrollview);
    }

    private void queryImportFolder()
    {
        // match everything that is not a plain text file
        Query query = new Query.Builder()
                .addFilter(Filters.not(Filters.eq(SearchableField.MIME_TYPE, "text/plain")))
                .build();

        // A result leads to findImportFolder and a failure to showFolderError. Both listeners are
        // bound to this activity.
        getDriveResourceClient().query(query)
            .addOnSuccessListener(this, this::findImportFolder)
            .addOnFailureListener(this,this::showFolderError);
    }

    private void findImportFolder(MetadataBuffer files)
    {
        for(int i = 0; i < files.getCount(); i++)
        {
            // The loop does not stop at a match, so if several items carry exactly this title the
            // last one in the buffer is used. The comparison is case-sensitive.
            if(files.get(i).getTitle().equals("Flashcards Import"))
                importFolder = files.get(i).getDriveId().asDriveFolder();
        }
        if(importFolder == null)
            showError("Folder not found");
        else
        {   logMessage("Folder found");  loadImportFiles();   }
    }

    private void showFolderError(Exception e)
    {
        showError("Loading folder");
    }

    private void loadImportFiles()
    {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "text/plain"))
                .build();

        // Only direct text/plain children of importFolder are returned, so files in subfolders or
        // of other types are not imported.
        getDriveResourceClient().queryChildren(importFolder, query)
                .addOnSuccessListener(this, this::logFiles)
                .addOnFailureListener(this, this::showFilesError);
    }

    private void showFilesError(Exception e)
    {
        showError("Loading files");
    }

    /**
     * Imports each file and logs whether it was imported. An empty folder logs only "Files loaded".
     * When every file is done, the progress bar gives way to OK.
     */
    private void logFiles(MetadataBuffer files)
    {
        ArrayList<Task<Void>> imports = new ArrayList<>();
        for(int i = 0; i < files.getCount(); i++)
        {   String title = files.get(i).getTitle();
            // Each file gets one task that opens it read-only and then runs importFile. If the
            // open fails, task.getResult() throws, and only that file's task fails.
            imports.add(getDriveResourceClient().openFile(files.get(i).getDriveId().asDriveFile(), DriveFile.MODE_READ_ONLY)
                    .continueWithTask(task -> importFile(title, task.getResult())));    }
        // whenAll finishes once every task has ended, and the complete listener runs whether or
        // not any of them failed. A file that failed to open logs no line of its own, yet "Files
        // loaded" and OK still appear.
        Tasks.whenAll(imports).addOnCompleteListener(this, task ->
        {   logMessage("Files loaded");
            progressBar.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);    });
    }

    /**
     * The file must hold the layout that FolderStore.exportFolder writes.
     */
    private Task<Void> importFile(String title, DriveContents contents) throws IOException
    {
        StringBuilder export = new StringBuilder();
        // readLine strips each line ending and the loop appends "\n", so "a\r\nb" becomes
        // "a\nb\n". The final line always ends with "\n".
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(contents.getInputStream())))
        {   String line;
            while((line = reader.readLine()) != null)
                export.append(line).append("\n");    }
        // Logs FolderStore's boolean result for the file, for example "File = verbs.txt imported"
        // or "File = verbs.txt not imported".
        logMessage("File = " + title + (folderStore.importFolder(export.toString()) ? " imported" : " not imported"));
        // The contents were only read, so they are discarded rather than committed. The returned
        // task is the one that whenAll waits on.
        return getDriveResourceClient().discardContents(contents);
    }


    /**
     * For example, "Loading folder" appends "Error: >Loading folder< failed" on a new line. The
     * progress bar then gives way to OK.
     */
    private void showError(String message)
    {
        logView.append("\nError: " + ">" + message + "<" + " failed");
        progressBar.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        bottomScrollView.scrollTo(0, logView.getHeight());
    }

    private void logStatus(String message)
    {
        // Section headers are upper-cased and end with "...", so "loading data" becomes "LOADING
        // DATA...". Every header after the first is set off by a blank line.
        if(logView.getText().toString().equals(""))
            logView.append(message.toUpperCase() + "...");
        else
            logView.append("\n\n" + message.toUpperCase() + "...");

        bottomScrollView.scrollTo(0, logView.getHeight());
    }

    private void logMessage(String message)
    {
        // Ordinary entries go on the next line with no blank line, which groups them under the
        // last header.
        logView.append("\n" + message);

        bottomScrollView.scrollTo(0, logView.getHeight());
    }

    @Override
    protected void loadData()
    {   logStatus("loading data");

        queryImportFolder();
    }

}
