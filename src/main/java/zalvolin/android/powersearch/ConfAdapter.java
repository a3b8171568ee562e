package zalvolin.android.powersearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import zalvolin.android.powersearch.model.SearchEngine;

/**
 * Rows of DownloadConf's list: name, description, author, downloads and likes as DownloadConfTask
 * parsed them into label, iconUrl, resultPattern, encoding and queryParam.
 */
class ConfAdapter extends ArrayAdapter<SearchEngine> {

	int layoutId;

	ConfAdapter(List<SearchEngine> confList, int layoutId) {
		super(DownloadConf.instance.getApplicationContext(), layoutId, confList);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}

		SearchEngine conf = getItem(position);
		((TextView) convertView.findViewById(R.id.confName)).setText(conf.label);
		((TextView) convertView.findViewById(R.id.confDesc)).setText(conf.iconUrl);
		((TextView) convertView.findViewById(R.id.confAuthor)).setText(getContext().getString(R.string.conf_autore, conf.resultPattern));
		((TextView) convertView.findViewById(R.id.confDown)).setText(getContext().getString(R.string.conf_scaricamenti, conf.encoding));
		((TextView) convertView.findViewById(R.id.confLikes)).setText(getContext().getString(R.string.conf_mipiace, conf.queryParam));

		return convertView;
	}

}
