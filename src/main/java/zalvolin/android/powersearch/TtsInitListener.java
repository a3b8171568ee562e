/*
 * Receives the text-to-speech initialization callback but does nothing with the status, whether it
 * reports success or failure.
 */
package zalvolin.android.powersearch;

import android.speech.tts.TextToSpeech;

/**
 * Handles the audio output engine initialization
 */
class TtsInitListener implements TextToSpeech.OnInitListener {
    final MainActivity activity;

    TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onInit(int status) {
    }
}
