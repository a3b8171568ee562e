package zalvolin.android.powersearch;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import zalvolin.android.powersearch.model.SearchEngine;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Sends the second vote for one configuration.
 */
class VoteConfTask2 extends AsyncTask {
	final DownloadConfMenuListener listener;
	
	VoteConfTask2(DownloadConfMenuListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return voteConf((SearchEngine[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean)result);
	}
	
	protected Boolean voteConf(SearchEngine ... engine) {
		
		SharedUtils.log("PSearch-downloadConf", "voto - conf id "+engine[0].searchUrl);
		try {
			// likes=2 marks the second vote. The Android ID identifies the voting device.
			String getfile = HttpUtil.getHtmlAgent( "https://conf-server.example/app/pconf.php?avc=" + SharedUtils.getVersionCode(listener.parent.conf.mContext) + "&likes=2&id=" + engine[0].searchUrl + "&aid="+SharedUtils.getAndroidId(DownloadConf.instance.getContentResolver()), false);
			// Any non-empty response counts as success.
			if (getfile != null && getfile.length() > 0) return true;
		} catch (UnknownHostException e) {	
		} catch (SocketException e) {		
		} catch (IOException e) {			
		} catch (Exception e) {
			SharedUtils.logError("PSearch-downloadConf", e);
			crash.reporting.remote.client.ErrorReporter.report(e);
		 }
		return false;
	}
	
	protected void showResult(Boolean result) {
		if (result) {
			// Reloads the list so the new vote count shows.
			listener.parent.conf.loadData();
			Toast.makeText(listener.parent.conf.mContext, listener.parent.conf.getString(R.string.confvotata2), Toast.LENGTH_SHORT).show();
		} else {		
			Toast.makeText(listener.parent.conf.mContext, listener.parent.conf.getString(R.string.confvotata2errore), Toast.LENGTH_SHORT).show();
		}
	}
}
