/*
 * Binds SharedConf items to rows of the layout given at construction. Each row reuses the recycled
 * view when one is offered, else inflates a new one, then fills five text views. Three of them go
 * through format strings that embed the author, downloads and likes.
 */
package zalvolin.android.powersearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import zalvolin.android.powersearch.model.SharedConf;

/**
 * Rows of DownloadConf's list: name, description, author, downloads and likes as DownloadConfTask
 * parsed them into label, description, author, downloads and likes.
 */
class ConfAdapter extends ArrayAdapter<SharedConf> {

	int layoutId;

	ConfAdapter(List<SharedConf> confList, int layoutId) {
		// The adapter's context comes from DownloadConf.instance, so that static must be set
		// before any ConfAdapter is built.
		super(DownloadConf.instance.getApplicationContext(), layoutId, confList);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// attachToRoot is false because the ListView attaches the returned row itself.
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}

		SharedConf conf = getItem(position);
		((TextView) convertView.findViewById(R.id.confName)).setText(conf.label);
		((TextView) convertView.findViewById(R.id.confDesc)).setText(conf.description);
		((TextView) convertView.findViewById(R.id.confAuthor)).setText(getContext().getString(R.string.conf_autore, conf.author));
		((TextView) convertView.findViewById(R.id.confDown)).setText(getContext().getString(R.string.conf_scaricamenti, conf.downloads));
		((TextView) convertView.findViewById(R.id.confLikes)).setText(getContext().getString(R.string.conf_mipiace, conf.likes));

		return convertView;
	}

}
