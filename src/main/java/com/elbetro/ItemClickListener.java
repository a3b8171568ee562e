/*
 * Handles a tap on a row in a PopupMenu's list. If a listener is set, it passes that listener the
 * MenuItemData at the tapped position, then dismisses the popup window in every case.
 */
package com.elbetro;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final PopupMenu popupMenu;
	
	ItemClickListener(PopupMenu popupMenu){
		this.popupMenu = popupMenu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(popupMenu.listener != null){
			popupMenu.listener.onItemSelected(
					popupMenu.items.get(position));
		}
		popupMenu.popupWindow.dismiss();
	} 

}
