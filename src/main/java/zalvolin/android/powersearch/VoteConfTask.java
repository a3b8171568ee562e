/*
 * Sends one mark for a shared configuration to the server in the background and reports the
 * outcome with a toast on the UI thread. The mark and the two toast strings are fixed at
 * construction, and the one-argument constructor fills them in for an upvote. On success the
 * screen's data is reloaded through loadData.
 */
package zalvolin.android.powersearch;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import zalvolin.android.powersearch.model.SharedConf;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Sends an upvote for one configuration; DislikeConfTask and ReportConfTask send their marks the same way.
 */
class VoteConfTask extends AsyncTask {
	final DownloadConfMenuListener listener;
	// what the request marks, and the toasts for success and failure
	final String mark;
	/**
	 * String resource shown on success.
	 */
	final int done;
	/**
	 * String resource shown on failure.
	 */
	final int failed;
	
	VoteConfTask(DownloadConfMenuListener listener) {
		// An upvote is the mark likes=1 together with the confvotata and confvotataerrore toasts.
		this(listener, "likes=1", R.string.confvotata, R.string.confvotataerrore);
	}

	VoteConfTask(DownloadConfMenuListener listener, String mark, int done, int failed) {
		super();
		this.listener = listener;
		this.mark = mark;
		this.done = done;
		this.failed = failed;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return voteConf((SharedConf[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean)result);
	}
	
	protected Boolean voteConf(SharedConf ... confs) {
		
		// Only confs[0] is read.
		SharedUtils.log("PSearch-downloadConf", mark + " conf id "+confs[0].id);
		try {
			// The mark (likes=1 for the vote) goes with the Android ID, which identifies the device.
			String getfile = HttpUtil.getHtmlAgent( "https://conf-server.example/app/pconf.php?avc=" + SharedUtils.getVersionCode(listener.parent.conf.mContext) + "&" + mark + "&id=" + confs[0].id + "&aid="+SharedUtils.getAndroidId(DownloadConf.instance.getContentResolver()), false);
			// Any non-empty response counts as success, whatever it contains.
			if (getfile != null && getfile.length() > 0) return true;
		} catch (UnknownHostException e) {	
		} catch (SocketException e) {		
		} catch (IOException e) {			
		} catch (Exception e) {
			SharedUtils.logError("PSearch-downloadConf", e);
			crash.reporting.remote.client.ErrorReporter.report(e);
		 }
		// Network failures return false without a log. Any other exception is logged and reported
		// first.
		return false;
	}
	
	protected void showResult(Boolean result) {
		if (result) {
			// The data is reloaded only on success, before the toast.
			listener.parent.conf.loadData();
			Toast.makeText(listener.parent.conf.mContext, listener.parent.conf.getString(done), Toast.LENGTH_SHORT).show();
		} else {		
			Toast.makeText(listener.parent.conf.mContext, listener.parent.conf.getString(failed), Toast.LENGTH_SHORT).show();
		}
		// Runs for both outcomes.
		listener.parent.conf.setSupportProgressBarIndeterminate(true);
	}
}
