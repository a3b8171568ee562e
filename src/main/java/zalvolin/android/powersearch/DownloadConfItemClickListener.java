package zalvolin.android.powersearch;

import android.view.View;
import android.widget.AdapterView;

import com.elbetro.PopupMenu;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * A row click opens a popup beside the row whose items 0 to 3 (download and install, like, dislike,
 * report) DownloadConfMenuListener runs for that row.
 */
class DownloadConfItemClickListener implements AdapterView.OnItemClickListener {

	final DownloadConf conf;

	DownloadConfItemClickListener(DownloadConf conf) {
		this.conf = conf;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			PopupMenu popupMenu = new PopupMenu(conf);
			popupMenu.setHeaderTitle(conf.searchResults.get(position).label);
			popupMenu.setOnMenuItemSelectedListener(new DownloadConfMenuListener(this, position));
			popupMenu.addItem(0, R.string.conf_scarica);
			popupMenu.addItem(1, R.string.conf_vota);
			popupMenu.addItem(2, R.string.conf_vota2);
			popupMenu.addItem(3, R.string.conf_segnala);
			popupMenu.showAt(view);
		} catch (Exception ex) {
			SharedUtils.logError("PSearch-downloadConf", ex);
			ErrorReporter.report(ex);
		}
	}

}
