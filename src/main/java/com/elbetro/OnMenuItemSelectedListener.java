/*
 * Callback that receives the MenuItemData of the popup menu entry the user tapped.
 */
package com.elbetro;

public interface OnMenuItemSelectedListener {
	
	public void onItemSelected(MenuItemData item);

}
