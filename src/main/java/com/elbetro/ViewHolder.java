/*
 * Caches the icon and title views of one popup menu row.
 */
package com.elbetro;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView icon;
	TextView title;
}
