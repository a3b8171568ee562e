/*
 * Holds the layout resource ids for the popup menu and its rows.
 */
package com.elbetro;

public final class LayoutIds {
    public static final int menu_list_item = 2130903089;
    public static final int popup_menu = 2130903101;
}
