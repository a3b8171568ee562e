/*
 * Clears MainActivity.isSpeaking when an utterance finishes or fails; the voice handlers set that
 * flag before speaking. Start is only logged and leaves the flag unchanged.
 */
package zalvolin.android.powersearch;

import android.speech.tts.UtteranceProgressListener;

import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Clears the speaking flag when an utterance is done or has failed
 */
final class TtsUtteranceListener extends UtteranceProgressListener {
    @Override
    public void onStart(String utteranceId) {
        SharedUtils.log("PSearch-MAIN", "INIZIO UTTERANCE sa" + utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        // An error clears the flag just as completion does, so a failed reply does not leave it
        // set.
        MainActivity.isSpeaking = false;
    }

    @Override
    public void onDone(String utteranceId) {
        SharedUtils.log("PSearch-MAIN", "INIZIO UTTERANCE" + utteranceId);
        MainActivity.isSpeaking = false;
    }
}
