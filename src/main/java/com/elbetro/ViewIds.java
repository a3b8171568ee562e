/*
 * Holds view ids that PopupMenu and MenuAdapter look up in inflated layouts.
 */
package com.elbetro;

public final class ViewIds {
    public static final int header_title = 2131624181;
    public static final int icon = 2131624019;
    public static final int items = 2131624182;
    public static final int title = 2131624020;
}
