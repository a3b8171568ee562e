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
      saved = owner.save();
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
   * flag first receives the save result. On failure it is overwritten with the described message,
   * and onFinished runs either way.
   */
  protected void finish(Exception exception) {
    owner.flag.set(saved);
    if (exception == null) {
      owner.onSuccess();
    } else {
      owner.flag.set(owner.describe(owner.fallbackMessage, exception));
    }
    owner.onFinished();
  }

}
