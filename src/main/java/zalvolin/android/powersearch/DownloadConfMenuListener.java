/*
 * Turns a menu choice into a background task for one shared configuration, which it picks by its
 * index in the parent screen's searchResults list. Each task gets this listener and reaches the
 * screen and its context through parent.conf when it reports back.
 */
package zalvolin.android.powersearch;

import android.widget.Toast;

import zalvolin.android.powersearch.model.SharedConf;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Runs the chosen menu action for the configuration at position in parent.conf.searchResults.
 */
class DownloadConfMenuListener implements com.elbetro.OnMenuItemSelectedListener {

	/**
	 * The item click listener that built this menu. Its conf field is the screen that holds the
	 * results.
	 */
	final DownloadConfItemClickListener parent;
	final int position;
	
	DownloadConfMenuListener(DownloadConfItemClickListener dci, int position) {
		parent = dci;
		this.position = position;
	}
	
	@Override
	public void onItemSelected(com.elbetro.MenuItemData item) {
		SharedUtils.log("PSearch-downloadConf", "QUI CON "+item.getItemId());
		// Item ids 0 to 3 start install, vote, dislike and report. Any other id does nothing. Each
		// task is given a one-element array holding only the chosen configuration.
		switch(item.getItemId()) {
			case 0: {
				// Installing writes a file, so the task starts only when write permission is held.
				// Otherwise only the permesso_negato toast is shown.
				if (SharedUtils.checkWritePermission(DownloadConf.instance)) new InstallConfTask(this).execute(new SharedConf[]{parent.conf.searchResults.get(position)});
        		else Toast.makeText(parent.conf.getApplicationContext(), R.string.permesso_negato, Toast.LENGTH_SHORT).show();
			} break;
			case 1: {
				new VoteConfTask(this).execute(new SharedConf[]{parent.conf.searchResults.get(position)});
			} break;
			case 2: {
				new DislikeConfTask(this).execute(new SharedConf[]{parent.conf.searchResults.get(position)});
			} break;
			case 3: {
				new ReportConfTask(this).execute(new SharedConf[]{parent.conf.searchResults.get(position)});
			} break;
		}
	}

}
