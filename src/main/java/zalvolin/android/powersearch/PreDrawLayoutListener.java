/*
 * Runs just before the main layout is drawn: it unregisters itself, records the measured layout
 * size in MainActivity's static fields, and positions and shows the search box if it is still
 * hidden. It then schedules the activity's refreshRunnable, so refreshing starts only after the
 * sizes are known.
 */
package zalvolin.android.powersearch;

import android.content.res.Configuration;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Adjust the main search box to be in the middle of the screen (vertically)
 */
class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
	
	final MainActivity activity;
	
	PreDrawLayoutListener(MainActivity activity){		
		this.activity=activity;
	}
	
    public boolean onPreDraw() {
		
        // Removing the registered listener first keeps the steps below to a single pass; otherwise
        // refreshRunnable would be posted again on every frame.
        MainActivity.mainLayout.getViewTreeObserver().removeOnPreDrawListener(MainActivity.preDrawListener);
        MainActivity.screenHeight = MainActivity.mainLayout.getMeasuredHeight();
        MainActivity.screenWidth = MainActivity.mainLayout.getMeasuredWidth();
        SharedUtils.log("PSearch-MAIN","! !! !! Height tot: "+MainActivity.screenHeight+
				" Width tot: "+MainActivity.screenWidth);
		
		//internal height of the layout matter.
        if (MainActivity.searchLayout.getVisibility() == RelativeLayout.GONE) {
            RelativeLayout.LayoutParams newPosition = (RelativeLayout.LayoutParams) MainActivity.searchLayout.getLayoutParams();
            newPosition.leftMargin = 5;
            // Half the current top margin is kept in searchTopOffset. In portrait, a height of
            // 1200 and a margin of 100 give 50, so the new top margin is 600 - 50 = 550.
            MainActivity.searchTopOffset = ((RelativeLayout.LayoutParams) MainActivity.searchLayout.getLayoutParams()).topMargin / 2;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {						
                newPosition.topMargin = 5;
            } else {
				//dunno why it's needed like this, since its name is searchTopOffset
                newPosition.topMargin = (MainActivity.screenHeight / 2 - MainActivity.searchTopOffset);
            }
            MainActivity.searchLayout.setLayoutParams(newPosition);
            MainActivity.searchLayout.setVisibility(RelativeLayout.VISIBLE);
         }
        MainActivity.mainLayout.postDelayed(activity.refreshRunnable, 1);
        // Returning true lets the current drawing pass go ahead.
        return true;
    }
}
