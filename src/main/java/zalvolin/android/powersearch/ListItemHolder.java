/*
 * Caches a list row's checkbox and side-icon views in the row's tag.
 */
package zalvolin.android.powersearch;

import android.widget.CheckBox;
import android.widget.ImageView;

public class ListItemHolder {
	CheckBox checkBox;
	ImageView dragHandle;
}
