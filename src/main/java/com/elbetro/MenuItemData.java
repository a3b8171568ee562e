package com.elbetro;

import android.graphics.drawable.Drawable;

/**
 * Holds one menu entry. Fields start as 0 or null, and a null icon makes MenuAdapter hide the
 * row's icon view.
 */
public class MenuItemData {
	
	/**
	 * Id della voce di menu. Serve ad identificare la voce di menu selzionata.
	 */
	private int itemId;
	/**
	 * Titolo della voce di menu
	 */
	private String title;
	/**
	 * Icona associata alla voce di menu
	 */
	private Drawable icon;
	
	/**
	 * Setta l'ID della voce di menu.
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	/**
	 * Restituisce l'id della voce di menu selezionata
	 */
	public int getItemId() {
		return itemId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public Drawable getIcon() {
		return icon;
	}

}
