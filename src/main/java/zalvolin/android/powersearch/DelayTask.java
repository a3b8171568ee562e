package zalvolin.android.powersearch;

import android.os.AsyncTask;

/**
 * Sleeps for the execute argument in ms off the UI thread, then shows the wizard page it was made with.
 */
final class DelayTask extends AsyncTask<Integer, Void, Void> {

  final int page;

  DelayTask(int page) {
    this.page = page;
  }

  @Override
  protected Void doInBackground(Integer... arg0) {
    return sleepFor(arg0);
  }

  @Override
  protected void onPostExecute(Void arg0) {
    onDelayDone(arg0);
  }

  protected void onDelayDone(Void arg0) {
    super.onPostExecute(arg0);
    // Skipped if the task was cancelled during the sleep.
    if (!isCancelled()) {
      MainActivity.showWizard(page);
    }
  }

  protected Void sleepFor(Integer... arg0) {
    try {
      if(!isCancelled()) Thread.sleep(arg0[0]);
    } catch (InterruptedException e) {
      //ignored
    }
    return null;
  }
}
