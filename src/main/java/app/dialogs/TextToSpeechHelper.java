/*
 * Wraps one Android TextToSpeech engine per helper that speaks text in a given language until
 * shutdownTts releases it.
 */
package app.dialogs;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

/**
 * Pomocny objekt pro pouziti funkci pro cteni textu (TextToSpeech (TTS))
 * */
public class TextToSpeechHelper {

    private TextToSpeech tts;

    /**
     * The engine starts asynchronously. A failed start is only reported with a toast.
     */
    public TextToSpeechHelper(Context context){
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    Toast.makeText(context, "TextToSpeech onInit error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * After shutdown this engine cannot speak again; a new helper is needed.
     */
    public void shutdownTts(){
        tts.stop();
        tts.shutdown();
    }

    public boolean isSpeaking(){
        return tts.isSpeaking();
    }

    /**
     * QUEUE_FLUSH cuts off any speech in progress. Returns true unless a call throws, and the
     * status returned by setLanguage is ignored.
     */
    public boolean speakText(String lang, String text){
        try {
            tts.setLanguage(new Locale(lang, ""));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
