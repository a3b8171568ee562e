package zalvolin.android.powersearch.helpers;

import android.os.AsyncTask;

public class LoadMoreTask extends AsyncTask<Void, Void, Exception> {

  boolean hasMore;
  LoadMoreAdapter owner = null;

  protected LoadMoreTask(LoadMoreAdapter adapter) {
    owner = adapter;
  }

  @Override
  protected Exception doInBackground(Void... ignored) {
    Exception exception = null;
    try {
      hasMore = owner.loadMore();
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
   * hasMore first receives the loadMore result. On failure it is overwritten with onLoadFailed's
   * answer, and onFinished runs either way.
   */
  protected void finish(Exception exception) {
    owner.hasMore.set(hasMore);
    if (exception == null) {
      owner.appendPending();
    } else {
      owner.hasMore.set(owner.onLoadFailed(owner.pendingView, exception));
    }
    owner.onFinished();
  }

}
