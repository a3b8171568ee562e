/*
 * Caches a result row's child views so that a reused row needs no new lookups. linkViews tracks
 * the link views added for the row's current result.
 */
package zalvolin.android.powersearch;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalvolin.android.powersearch.model.LinkTextView;

public class ResultViewHolder {
	ImageView icon;
	TextView titleView, urlView, contentView;
	LinearLayout container;
	ArrayList<LinkTextView> linkViews = new ArrayList<LinkTextView>();
}
