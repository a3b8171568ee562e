package zalvolin.android.powersearch.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import crash.reporting.remote.client.ErrorReporter;

/**
 * Wraps a list adapter and adds a pending row at its end while hasMore is set. Showing that row
 * starts a LoadMoreTask: loadMore fetches the next page off the UI thread and tells whether to go
 * on, appendPending adds it to the wrapped adapter afterwards.
 */
public abstract class LoadMoreAdapter extends BaseAdapter {

  final Context context;
  final ListAdapter wrapped;
  final int pendingResource;
  // the pending row on screen while a page loads, null otherwise
  View pendingView = null;
  AtomicBoolean hasMore = new AtomicBoolean(true);

  protected LoadMoreAdapter(Context context, ListAdapter wrapped, int pendingResource) {
    this.context = context;
    this.wrapped = wrapped;
    this.pendingResource = pendingResource;
  }

  protected abstract boolean loadMore() throws Exception;

  protected abstract void appendPending();

  public ListAdapter getWrappedAdapter() {
    return wrapped;
  }

  /**
   * A failed page ends the paging.
   */
  protected boolean onLoadFailed(View pendingView, Exception exception) {
    ErrorReporter.report(exception);
    SharedUtils.logError("PSearch-LoadMoreAdapter", exception);
    return false;
  }

  protected void onFinished() {
    pendingView = null;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return wrapped.getCount() + (hasMore.get() ? 1 : 0);
  }

  @Override
  public Object getItem(int position) {
    return position < wrapped.getCount() ? wrapped.getItem(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
  }

  @Override
  public int getViewTypeCount() {
    return wrapped.getViewTypeCount();
  }

  @Override
  public int getItemViewType(int position) {
    return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return position < wrapped.getCount() && wrapped.isEnabled(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position == wrapped.getCount() && hasMore.get()) {
      if (pendingView == null) {
        pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
        new LoadMoreTask(this).execute();
      }
      return pendingView;
    }
    return wrapped.getView(position, convertView, parent);
  }
}
