/*
 * Holds the drawable resource id that PopupMenu uses as its background.
 */
package com.elbetro;

public final class DrawableIds {
    public static final int panel_background = 2130837646;
}
