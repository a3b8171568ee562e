/*
 * Dismisses the PopupMenu's window when a touch lands outside it and consumes that event. Any
 * other touch returns false, so normal handling continues.
 */
package com.elbetro;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
	
	final PopupMenu popupMenu;
	
	PopupTouchListener(PopupMenu popupMenu){
		this.popupMenu = popupMenu;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
			//con il tocco fuori l'area del menu, scompare!
			popupMenu.popupWindow.dismiss();
			return true;
		}
		return false;
	}

}
