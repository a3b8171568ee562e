/*
 * On a long press, starts a spoken prompt, but only when nothing is being spoken and the device
 * runs ICE_CREAM_SANDWICH_MR1 or later. It resets the speech position, the input and the stop
 * code, and destroys any previous recognizer. It then speaks the personal phrase if one is set, or
 * else one of three built-in prompts.
 */
package zalvolin.android.powersearch;

import android.os.Build;
import android.view.View;

import java.util.Random;

import zalvolin.android.powersearch.helpers.SharedUtils;

class SpeakLongClickListener implements View.OnLongClickListener {

  final MainActivity activity;

  SpeakLongClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View v) {
    if(!MainActivity.isSpeaking && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
      // WaitForReleaseTask starts voice recognition on finishing when the position is 0.
      MainActivity.speechPosition = 0;
      MainActivity.searchInput.setText("");
      MainActivity.lastStopCode=0;
      try {
        if (MainActivity.speechRecognizer != null) MainActivity.speechRecognizer.destroy();
      }
      catch (Exception e) {
        SharedUtils.logError("PSearch-MAIN", e);
        crash.reporting.remote.client.ErrorReporter.report(e);
      }
      if (MainActivity.personalPhrase.length() == 0) {
        // nextInt(5) picks case 0 or case 1 one time in five each, and the default three times in
        // five.
        switch (new Random().nextInt(5)) {
          case 0:
            // autoUsername is inserted even when empty.
            MainActivity.startVoiceCommand(
                MainActivity.currentActivity.getString(R.string.parlato_voc1)
                    + MainActivity.autoUsername
                    + MainActivity.currentActivity.getString(R.string.parlato_voc1_bis), true);
            break;
          case 1:
            MainActivity.startVoiceCommand(MainActivity.currentActivity
                .getString(R.string.parlato_voc2), true);
            break;
          default:
            // An empty autoUsername is replaced by the parlato_voc3_bis text.
            MainActivity.startVoiceCommand(MainActivity.currentActivity
                .getString(R.string.parlato_voc3)
                + (MainActivity.autoUsername.length() == 0 ? MainActivity.currentActivity
                .getString(R.string.parlato_voc3_bis) : MainActivity.autoUsername)
                + MainActivity.currentActivity.getString(R.string.parlato_voc3_tris), true);
            break;
        }
      } else {
        MainActivity.startVoiceCommand(MainActivity.personalPhrase, true);
      }
    }
    // Returning false leaves the long press unconsumed, so the view may still handle it as a
    // click.
    return false;
  }
}
