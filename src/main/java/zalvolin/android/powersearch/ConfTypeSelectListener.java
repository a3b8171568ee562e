package zalvolin.android.powersearch;

/**
 * Type picker of DownloadConf: the index into conftype_esterno is the type loadData sends.
 */
class ConfTypeSelectListener implements com.elbetro.OnMenuItemSelectedListener {

	final DownloadConf conf;

	ConfTypeSelectListener(DownloadConf conf) {
		this.conf = conf;
	}

	@Override
	public void onItemSelected(com.elbetro.MenuItemData item) {
		conf.selectedConfType = item.getItemId();
		conf.loadData();
	}

}
