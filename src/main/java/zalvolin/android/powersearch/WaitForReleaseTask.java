/*
 * Polls isSpeaking every 100 ms off the UI thread until it turns false or the limit runs out.
 * Then, on the UI thread, it starts voice recognition for speechPosition 0 or launches a search
 * with the current input for 1. Any other position does nothing.
 */
package zalvolin.android.powersearch;

import android.os.AsyncTask;

import zalvolin.android.powersearch.helpers.SharedUtils;

final class WaitForReleaseTask extends AsyncTask<Void, Void, Void> {

  @Override
  protected Void doInBackground(Void... arg0) {
    return waitForRelease(arg0);
  }

  @Override
  protected void onPostExecute(Void result) {
    onWaitDone(result);
  }

  protected Void waitForRelease(Void... arg0) {
    int delay = 1000; // al massimo 1000 attese da 100 ms
    // When the limit runs out, onWaitDone still runs even if isSpeaking is true.
    while (MainActivity.isSpeaking && --delay >= 0) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        crash.reporting.remote.client.ErrorReporter.report(e);
        SharedUtils.logError("PSearch-MAIN", e);
      }
    }
    return null;
  }

  protected void onWaitDone(Void result) {
    switch (MainActivity.speechPosition) {
      case 0:
        MainActivity.startVoiceRecognition(MainActivity.currentActivity);
        break;
      case 1:
        MainActivity.launchSearch(MainActivity.searchInput.getText().toString());
        break;
    }
  }
}
