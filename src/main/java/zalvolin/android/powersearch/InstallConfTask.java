/*
 * Fetches one shared configuration from the server off the UI thread. It keeps only the text
 * between its blob tags, writes that to a file named after the configuration's label, and imports
 * the file. The background step returns a success flag, and onPostExecute turns that flag into a
 * toast and preference updates on the UI thread. The screen and its context are reached through
 * the menu listener that started the task and through the static DownloadConf.instance.
 */
package zalvolin.android.powersearch;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.SocketException;
import java.net.UnknownHostException;

import zalvolin.android.powersearch.model.SharedConf;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Downloads one shared configuration, saves it as <label>.txt in the download folder and installs
 * it.
 */
class InstallConfTask extends AsyncTask {
	/**
	 * The menu listener that started the task. Through listener.parent.conf it gives the screen
	 * used for context, strings and the progress bar.
	 */
	final DownloadConfMenuListener listener;
	
	InstallConfTask(DownloadConfMenuListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// The menu listener passes a one-element array, and only confs[0] is read.
		return downloadConf((SharedConf[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// result is the Boolean from downloadConf, which showResult unboxes.
		showResult((Boolean)result);
	}
	
	protected Boolean downloadConf(SharedConf ... confs) {
		
		SharedUtils.log("PSearch-downloadConf", "inizio a scaricare conf id "+confs[0].id);
		try {
			// The request carries the app's version code and the configuration id as query
			// parameters.
			String getfile = HttpUtil.getHtmlAgent( "https://conf-server.example/app/pconf.php?avc=" + SharedUtils.getVersionCode(listener.parent.conf.mContext) + "&id=" + confs[0].id, false);
			// The check is indexOf > 0, so a response that begins with <blob> is treated like one
			// with no blob, and the method returns false.
			if (getfile != null && getfile.length() > 0 && getfile.indexOf("<blob>") > 0) {
				// 6 is the length of <blob>. For example, x<blob>abc</blob> becomes abc</blob>
				// here and then abc in the next step.
				getfile = getfile.substring(getfile.indexOf("<blob>")+6);
				// If there is no closing tag, indexOf gives -1 and substring throws. The outer
				// catch logs and reports that, and the method returns false.
				getfile = getfile.substring(0, getfile.indexOf("</blob>"));
				SharedUtils.log("PSearch-downloadConf", "conf da importare con nome " + confs[0].label + " blob "+getfile);
				
				File folder = new File(SharedUtils.getPowerSearchDir(listener.parent.conf.getApplicationContext()));
				SharedUtils.log("PSearch-downloadConf", "\n\nCARTELLA IN CUI SCRIVO " + folder.getAbsoluteFile().toString());
				// mkdir creates only the last folder level, and its result is not checked. A
				// folder that could not be made shows up when the file is created, in the inner
				// catch.
				if (!folder.exists()) folder.mkdir();
				
				String filename = confs[0].label;
				File file = new File(SharedUtils.getPowerSearchDir(listener.parent.conf.getApplicationContext()), filename + ".txt");
				// The file name comes from the configuration's label. A label with separators or ".." could
				// resolve outside the folder, so such a name is refused.
				if (!isInsideFolder(folder, file)) return false;
				try {
					FileOutputStream out;
					PrintWriter p;
					// An existing file with the same label is deleted and recreated, so the
					// download replaces it.
					if (file.exists()) 
						file.delete();
					file.createNewFile();
					out = new FileOutputStream(file);
					p = new PrintWriter(out);
					// println writes the payload followed by a line separator.
					p.println(getfile);
					p.flush();
					p.close();
					out.close();
					// Importing comes only after the writer and stream are closed, so it reads the
					// complete file. An error while writing or importing is logged and reported by
					// the catch below, and the method then returns false.
					SharedUtils.importFromFile(file.getAbsolutePath(), DownloadConf.instance);
					return true;
				} catch (Exception e) {
					SharedUtils.logError("PSearch-downloadConf", e);
					crash.reporting.remote.client.ErrorReporter.report(e);
				}
			}

		} catch (UnknownHostException e) {	
		} catch (SocketException e) {		
		} catch (IOException e) {			
		} catch (Exception e) {
			SharedUtils.logError("PSearch-downloadConf", e);
			crash.reporting.remote.client.ErrorReporter.report(e);
		 }
		// Reached when the response has no blob or an exception was caught. Unknown host, socket
		// and other IO errors are dropped without a log. Any other exception is logged and
		// reported first.
		return false;
	}
	
	/**
	 * Canonical paths resolve .. and symbolic links. For example, folder /d with label ../x gives
	 * /x.txt, which lacks the prefix /d/ and is refused. The added separator keeps a sibling such
	 * as /dx/a.txt from matching /d. An IOException here falls to the outer catch, so the method
	 * returns false without a log.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Runs on the UI thread with the flag from downloadConf. Only success changes preferences.
	 * Failure just shows confimportataerrore.
	 */
	protected void showResult(Boolean result) {
		if (result) {
			Toast.makeText(listener.parent.conf.mContext, listener.parent.conf.getString(R.string.confimportata), Toast.LENGTH_SHORT).show();
			Prefs.getInstance(DownloadConf.instance.getApplicationContext()).putAndCommit("extrasearchenable", 1, true);
			
			//se mode è 1, allora siamo in tutorial
			if ((Integer)Prefs.getInstance(listener.parent.conf.getApplicationContext()).get("wizardvalue", 0) == 1) {		
				// The wizard moves from 1 to 2 and the download screen closes. The check above
				// casts the stored wizardvalue to Integer, so it has to be written as an Integer,
				// as it is here.
				Prefs.getInstance(listener.parent.conf.getApplicationContext()).putAndCommit("wizardvalue", 2, true);
				DownloadConf.instance.finish();
			}
		} else {		
			Toast.makeText(listener.parent.conf.mContext, listener.parent.conf.getString(R.string.confimportataerrore), Toast.LENGTH_SHORT).show();
		}
		// Called for both outcomes, after the toast.
		listener.parent.conf.setSupportProgressBarIndeterminate(true);
	}
}
