package zalvolin.android.powersearch.helpers;

import android.os.AsyncTask;

public class SaveTask extends AsyncTask<Void, Void, Exception> {

  boolean saved;
  LoadMoreAdapter owner = null;

  protected SaveTask(LoadMoreAdapter up) {
    owner = up;
  }

  @Override
  protected Exception doInBackground(Void... ignored) {
    Exception exception = null;
    try {
      saved = owner.loadMore();
    } catch (Exception e) {
      exception = e;
    }
    return exception;
  }

  @Override
  protected void onPostExecute(Exception exception) {
    finish(exception);
  }

  /**
   * flag first receives the loadMore result. On failure it is overwritten with describe's answer,
   * and onFinished runs either way.
   */
  protected void finish(Exception exception) {
    owner.flag.set(saved);
    if (exception == null) {
      owner.appendPending();
    } else {
      owner.flag.set(owner.describe(owner.fallbackMessage, exception));
    }
    owner.onFinished();
  }

}
