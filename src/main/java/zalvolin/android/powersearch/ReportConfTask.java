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
 * Reports one configuration to the server.
 */
class ReportConfTask extends AsyncTask {
	final DownloadConfMenuListener listener;
	
	ReportConfTask(DownloadConfMenuListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return reportConf((SearchEngine[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean)result);
	}
	
	protected Boolean reportConf(SearchEngine ... engine) {
		
		SharedUtils.log("PSearch-downloadConf", "segnalo conf id "+engine[0].searchUrl);
		try {
			// report=1 marks the report. The Android ID identifies the reporting device.
			String getfile = HttpUtil.getHtmlAgent( "https://conf-server.example/app/pconf.php?avc=" + SharedUtils.getVersionCode(listener.parent.conf.mContext) + "&report=1&id=" + engine[0].searchUrl + "&aid="+SharedUtils.getAndroidId(DownloadConf.instance.getContentResolver()), false);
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
			Toast.makeText(listener.parent.conf.mContext, listener.parent.conf.getString(R.string.confsegnalata), Toast.LENGTH_SHORT).show();
		} else {		
			Toast.makeText(listener.parent.conf.mContext, listener.parent.conf.getString(R.string.confsegnalataerrore), Toast.LENGTH_SHORT).show();
		}
	}
}
