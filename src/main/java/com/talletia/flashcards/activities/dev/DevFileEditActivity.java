/*
 * Loads an app-private file, named by the "file" extra, into an editable text box, and lets the
 * user save the edited text back, copy it to the clipboard, or leave. onCreate reads the whole
 * file through readFile into the EditText. The save button writes the box's current text through
 * writeFile using the same filename, shows whether that worked, and closes the screen. Both
 * helpers work on the app's private file area.
 */
package com.talletia.flashcards.activities.dev;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.dictionary.R;

import app.dialogs.ProgressStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class DevFileEditActivity extends AppCompatActivity {

    private ProgressStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new ProgressStore(this);
        try {
            // The stored theme id is applied before setContentView; any exception here falls back
            // to the green light theme.
            setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
        } catch (Exception e) {
            setTheme(R.style.GreenLightTheme);
            e.printStackTrace();
        }
        setContentView(R.layout.activity_dev_editfile);

        Bundle extras = getIntent().getExtras();
        String filename;
        if (extras != null) {
            filename = extras.getString("file");
        } else {
            filename = null;
        }
        ((EditText)findViewById(R.id.textview_content)).setText(readFile(filename));

        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast text is chosen from writeFile's result, and the screen closes whether
                // or not the write succeeded.
                Toast.makeText(DevFileEditActivity.this, writeFile(filename, ((EditText)findViewById(R.id.textview_content)).getText().toString()) ? R.string.file_saved : R.string.error, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        findViewById(R.id.button_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text as it is currently edited, not as it was read from the file.
                String data= ((TextView)findViewById(R.id.textview_content)).getText().toString();
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("App data", data);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(DevFileEditActivity.this, R.string.file_copied, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(DevFileEditActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String readFile(String filename) {
        try {
            FileInputStream inputStream = openFileInput(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            String fileContent = "";
            // readLine strips line endings, so each line gets "\n" appended again: "a\r\nb"
            // becomes "a\nb\n", and an empty file gives "".
            while ((line = reader.readLine()) != null) {
                fileContent += line + "\n";
            }
            reader.close();
            inputStream.close();
            return fileContent;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
        return getString(R.string.error);
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }
    private boolean writeFile(String filename, String data) {
        try {
            // MODE_PRIVATE replaces the file's whole contents rather than appending to them.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            // Closing flushes the buffered text; a failure in opening, writing or closing returns
            // false.
            outputStreamWriter.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
