/*
 * Builds the rows of a PopupMenu's list from its MenuItemData entries, each row showing an
 * optional icon and a title. Rows are inflated through the PopupMenu's own inflater. Each new row
 * caches its child views in a ViewHolder stored as the view's tag, so recycled rows skip
 * findViewById.
 */
package com.elbetro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class MenuAdapter extends ArrayAdapter<MenuItemData> {
	
	final PopupMenu popupMenu;

	public MenuAdapter(PopupMenu popupMenu, Context context, List<MenuItemData> items) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses
		// ArrayAdapter's default row handling.
		super(context, 0, items);
		this.popupMenu = popupMenu;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view;
		final ViewHolder holder;
		// A recycled convertView must have come from this method, since only the rows built here
		// carry a ViewHolder tag for the cast below.
		if(convertView == null){
			view = popupMenu.mInflater.inflate(LayoutIds.menu_list_item,null);
			holder = new ViewHolder();
			holder.icon = (ImageView)view.findViewById(ViewIds.icon);
			holder.title = (TextView)view.findViewById(ViewIds.title);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		MenuItemData item = getItem(position);
		
		// The icon is made VISIBLE again explicitly because a recycled row may have been GONE for
		// an earlier item without an icon; GONE lets the title take the freed space.
		if(item.getIcon() != null){
			holder.icon.setImageDrawable(item.getIcon());
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		holder.title.setText(item.getTitle());
		return view;
	}

}
