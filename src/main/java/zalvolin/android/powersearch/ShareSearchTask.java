package zalvolin.android.powersearch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Shares text, the tagged text of the whole search (wholeSearch) or of one result. With file set
 * the text is written to a .txt file under SharedUtils.getCacheDir and that file is shared, as the editor
 * shares a configuration; else the text itself is shared. The whole search is written to the file
 * the old-search dialog of SearchActivity looks for (0_QUERY_EXTRALANG.txt), one result to
 * 1_QUERY_EXTRALANG.txt.
 */
final class ShareSearchTask extends AsyncTask<Void, Void, File> {

	final boolean wholeSearch;
	final String text;
	final boolean file;
	boolean permesso = true;
	boolean errore = false;

	ShareSearchTask(boolean wholeSearch, String text, boolean file) {
		this.wholeSearch = wholeSearch;
		this.text = text;
		this.file = file;
	}

	@Override
	protected void onPreExecute() {
		// the permission request needs the UI thread
		if (file) permesso = SharedUtils.checkWritePermission(SearchActivity.activity);
	}

	@Override
	protected File doInBackground(Void... arg0) {
		return writeFile();
	}

	@Override
	protected void onPostExecute(File result) {
		shareFile(result);
	}

	protected File writeFile() {
		if (!file || !permesso) return null;
		// the query as started, before processListaEx appends the extra text to q
		String l = SearchActivity.activity.getIntent().getExtras().getString("ricerca") + " " + SearchActivity.listaEx.extraSearch;
		String NOME_FILE = (wholeSearch ? "0_" : "1_") + l.replace(" ", "_") + MainActivity.language;
		File dir = new File(SharedUtils.getCacheDir(SearchActivity.activity.getApplicationContext()));
		File f = new File(dir, NOME_FILE + ".txt");
		try {
			if (!dir.exists()) dir.mkdirs();
			if (f.exists()) f.delete();
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			PrintWriter prwr = new PrintWriter(fos);
			prwr.println(text);
			prwr.flush();
			prwr.close();
			fos.close();
		} catch (IOException e) {
			ErrorReporter.report(e);
			SharedUtils.logError("PSearch-SearchActivity", e);
			errore = true;
			return null;
		}
		return f;
	}

	protected void shareFile(File f) {
		if (!permesso) {
			Toast.makeText(SearchActivity.activity, R.string.permesso_negato, Toast.LENGTH_SHORT).show();
			return;
		}
		if (errore) {
			Toast.makeText(SearchActivity.activity, SearchActivity.activity.getString(R.string.errorenelcondividere), Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Intent intentShare = new Intent(Intent.ACTION_SEND);
			if (f != null) {
				intentShare.setType("*/*");
				intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			} else {
				intentShare.setType("text/plain");
				intentShare.putExtra(Intent.EXTRA_TEXT, text);
			}
			SearchActivity.activity.startActivity(Intent.createChooser(intentShare, SearchActivity.activity.getString(R.string.share)));
		} catch (ActivityNotFoundException exception) {

		} catch (Exception exception) {
			ErrorReporter.report(exception);
			SharedUtils.logError("PSearch-SearchActivity", exception);
			Toast.makeText(SearchActivity.activity, SearchActivity.activity.getString(R.string.errorenelcondividere), Toast.LENGTH_LONG).show();
		}
	}
}
