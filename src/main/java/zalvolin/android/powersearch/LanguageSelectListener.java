package zalvolin.android.powersearch;

import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Language picker of DownloadConf: saves the index, shows its flag on the menu item, sets the
 * language loadData sends and reloads the list.
 */
class LanguageSelectListener implements com.elbetro.OnMenuItemSelectedListener {

	final DownloadConf conf;

	LanguageSelectListener(DownloadConf conf) {
		this.conf = conf;
	}

	@Override
	public void onItemSelected(com.elbetro.MenuItemData item) {
		Prefs.getInstance(conf.getApplicationContext()).putAndCommit("linguaggioutentericerche", item.getItemId(), true);
		conf.language = SharedUtils.setFlagIcon(conf.optionsMenu.getItem(0), item.getItemId(), conf.getResources());
		conf.loadData();
	}

}
