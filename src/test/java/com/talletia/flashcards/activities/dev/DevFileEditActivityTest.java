package com.talletia.flashcards.activities.dev;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.talletia.dictionary.R;

import app.dialogs.ProgressStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevFileEditActivityTest {

    private DevFileEditActivity open(String file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevFileEditActivity.class).putExtra("file", file);
        return Robolectric.buildActivity(DevFileEditActivity.class, intent).setup().get();
    }

    @Test
    public void fileIsEditedAndSaved() {
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication());
        store.setStringSetting("native_language", "en");
        DevFileEditActivity activity = open("settings.list");
        EditText content = activity.findViewById(R.id.textview_content);
        assertEquals("native_language\nen\n", content.getText().toString());

        content.setText("native_language\ncs\n");
        activity.findViewById(R.id.button_save).performClick();

        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("cs", store.getStringSetting("native_language", ""));
    }

    @Test
    public void missingFileShowsTheError() {
        DevFileEditActivity activity = open("en\\folders.list");
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals("Error", ((EditText) activity.findViewById(R.id.textview_content)).getText().toString());
    }
}
