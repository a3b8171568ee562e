/*
 * After a layout pass, splits the grid container's height evenly into rowCount rows, gives every
 * tile layout param that height, and then unregisters itself. If the share is not above minHeight,
 * nothing changes and the listener stays registered, so the next layout pass tries again.
 */
package zalvolin.android.powersearch;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

import zalvolin.android.powersearch.helpers.SharedUtils;

/* GlobalLayoutListener for resizing images to fill GridView */
class RowHeightLayoutListener implements 	ViewTreeObserver.OnGlobalLayoutListener {
	private static final String LOG_TAG = "PSearch-MAIN";

	final MainActivity activity;
	final int rowCount;
	final int minHeight;
	RowHeightLayoutListener(MainActivity activity, int rowCount, int minHeight) {
		this.activity = activity;
		this.rowCount = rowCount;
		this.minHeight = minHeight;
	}

    @SuppressLint("NewApi")
	public void onGlobalLayout() {
    	// Integer division: a 1000 px container with 3 rows gives 333. A rowCount of 0 would throw
    	// ArithmeticException.
    	int rowHeight = activity.findViewById(R.id.gridRelativeLayout).getHeight()/ rowCount;
		SharedUtils.log(LOG_TAG, ( "grid height " + activity.resultGrid.getHeight() + " e tempRownNum " + rowCount + " e testHeight " + rowHeight ) );
		if (rowHeight > minHeight) {
			for (int i = 0; i < activity.tileLayoutParams.size(); i++) {
				activity.tileLayoutParams.get(i).height = rowHeight;
			}

			// JELLY_BEAN introduced removeOnGlobalLayoutListener. Older versions only have
			// removeGlobalOnLayoutListener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)  {
				activity.findViewById(R.id.gridRelativeLayout).getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				activity.findViewById(R.id.gridRelativeLayout).getViewTreeObserver().removeGlobalOnLayoutListener(this);				
			}	
		}
	}
};
