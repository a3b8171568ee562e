package zalvolin.android.powersearch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elbetro.MenuItemData;
import com.elbetro.OnMenuItemSelectedListener;

import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.SearchFiles;

/**
 * Import button: lists the configuration files of the PowerSearch folder, or opens the system file
 * picker (request 69, handled in OptionActivity.onActivityResult) when there are none. In the list,
 * item 0 opens the picker, item 1 a new configuration, and item n the file searchSettings.files[n - 2].
 */
final class FileChooserClickListener implements View.OnClickListener, OnMenuItemSelectedListener {
	final OptionActivity activity;

	FileChooserClickListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchSettings = new SearchFiles();
		SharedUtils.buildImportPopup(activity, this, activity.searchSettings, v, true, true);
	}

	@Override
	public void onItemSelected(MenuItemData item) {
		switch (item.getItemId()) {
			case 0:
				try {
					Intent importIntent = new Intent(Intent.ACTION_GET_CONTENT);
					importIntent.setType("*/*");
					importIntent.addCategory(Intent.CATEGORY_OPENABLE);
					activity.startActivityForResult(importIntent, 69);
				} catch (ActivityNotFoundException a) {
					Toast.makeText(activity.getApplicationContext(), R.string.conf_nofile, Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				SharedUtils.openConfDownload(activity);
				break;
			default:
				SharedUtils.importFromFile(activity.searchSettings.files[item.getItemId() - 2].getAbsolutePath(), activity);
				break;
		}
	}
}
