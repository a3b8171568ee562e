package com.elbetro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Il menu popup, esattamente come la sua controparte Menu, ha una voce di
 * testa ( se impostata)  seguita da un elenco di voci a menu. Ogni voce di
 * menu deve avere una etichetta e può avere eventualmente anche una icona. 
 * Il menu può essere visualizzato accanto ad una vista o al centro dello
 * schermo.
 * Per rispondere alla selezione di una voce di menu occorre implementare un
 * OnMenuItemSelectedListener e registrarlo grazie al metodo 
 * PopupMenu#setOnMenuItemSelectedListener.
 */


public class PopupMenu {
	
	/**
	 * Riferimento al Content dell'applicazione
	 */
	private Context mContext;
	/**
	 * Riferimento al Layout inflater di sistema
	 */
	LayoutInflater mInflater;
	/**
	 * Riferimento al window manager di sistema
	 */
	private WindowManager mWindowManager;
	/**
	 * Layout contenente il popup menu
	 */
	private View mContentView;
	/**
	 * Lista degli elementi selezionabili del menu popup
	 */
	private ListView listView;
	/**
	 * Contenitore dei valori utilizzati dalla ListView
	 */
	List<MenuItemData> items;
	/**
	 * Riferimento all'oggetto che gestisce il menu popup
	 */
	PopupWindow popupWindow;
	/**
	 * Titolo opzionale da mostrare in cima al menu popup
	 */
	private TextView headerTitle;
	/**
	 * Oggetto invocato quando viene selzionata una voce del menu popup
	 */

	OnMenuItemSelectedListener listener;
	/**
	 * Coefficiente de ridimensionamento del popup menu
	 */
	private float density;
	/**
	 * Larghezza originare del popup menu 
	 */
	private int menuWidthDp = 240;
	
	/**
	 * density is read only once, here, so configurePopup sizes the menu with the density
	 * current at construction.
	 */
	public PopupMenu(Context context){
		this.mContext=context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWindowManager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		items= new ArrayList<MenuItemData>();
		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(new PopupTouchListener(this));
		// setContentView sets listView and headerTitle; both stay null until it has run.
		View popupView = mInflater.inflate(LayoutIds.popup_menu,null);
		setContentView(popupView);
		
	}
	private void setContentView(View popupView) {
		mContentView = popupView;
		listView=(ListView)mContentView.findViewById(ViewIds.items);
		headerTitle= (TextView)mContentView.findViewById(ViewIds.header_title);
		popupWindow.setContentView(mContentView);
	}
	/**
	 * Aggiunge una voce al popup menu
	 * @param itemId id associato alla selezione della voce di menu
	 * @param title risorsa della stringa al titolo della voce
	 * @return L'oggetto MenuItemData 
	 */
	public MenuItemData addItem(int itemId, int title) {
		MenuItemData item = new MenuItemData();
		item.setItemId(itemId);
		item.setTitle(mContext.getString(title));
		items.add(item);
		return item;
	}

	public void show() {
		showAt(null);
	}
	/**
	 * Throws IllegalStateException if no item was added. Each call builds a new adapter over the
	 * same items list.
	 */
	public void showAt(View view) {
		if(items.size()==0){
			throw new IllegalStateException("PopupMenu#add was not called with a menu item to display."); 
		}
		
		configurePopup();
		
		MenuAdapter adapter = new MenuAdapter(this,mContext, items);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		Rect anchor;
		// A null view centres the menu on the decor view, so mContext must then be an Activity or
		// the cast throws ClassCastException.
		if(view == null){
			//apertura al centro dello schermo
			View parent = ((Activity)mContext).getWindow().getDecorView();
			popupWindow.showAtLocation(parent,Gravity.CENTER,0,0);
		}else{
			//apertura accanto al View passato
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			anchor = new Rect(location[0],location[1],
					location[0] + view.getWidth(),
					location[1] + view.getHeight());
			
			mContentView.setLayoutParams(
					new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			
			// Measured here because popupHeight is read next and the content has not been laid out
			// yet.
			mContentView.measure(
					LayoutParams.WRAP_CONTENT, 
					 LayoutParams.WRAP_CONTENT);
			
			int popupHeight = mContentView.getMeasuredHeight();
			Display display = mWindowManager.getDefaultDisplay();
			int windowHeight = display.getHeight();
			
			// Centres the popup on the anchor using the width from configurePopup: anchor centre
			// 500, width 360 gives xPos 320.
			int xPos =  anchor.centerX() - (popupWindow.getWidth() / 2);
			int yPos = 0;
			
			//determina se ci sia poco spazio sotto 
			boolean overflow = anchor.top > (windowHeight - popupHeight);
			
			if(overflow){
				//mostra sopra il elemento ancorato 
				yPos = anchor.top - popupHeight;
			}else{
				// For an anchor with height, the menu's top overlaps the anchor's bottom 20 px.
				if(anchor.bottom > anchor.top){
					//mostra accanto il componente ancorato
					yPos = anchor.bottom - 20;
				}else{
					//mostra sotto il componente
					yPos = (anchor.top - anchor.bottom) + 50;
				}
			}
			popupWindow.showAtLocation(view,Gravity.NO_GRAVITY,xPos,yPos);
	
		}
		
		
	}
	private void configurePopup(){
		
		// Converts dp to px and truncates: 240 at density 1.5 gives 360; at 1.33 gives 319.
		int menuWidth = (int) (menuWidthDp*density);
		popupWindow.setWidth(menuWidth);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		//setto alcuni attributi
		popupWindow.setTouchable(true); //il menu cattura l'eveneto touch 
		popupWindow.setFocusable(true); //il focus va al menu 
		// Outside touches are delivered as ACTION_OUTSIDE to PopupTouchListener, which dismisses
		// the menu.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(
				mContext.getResources().getDrawable(DrawableIds.panel_background));	
		
	}
	public void setHeaderTitle(CharSequence title) {
		headerTitle.setText(title);
		headerTitle.setVisibility(View.VISIBLE);
		headerTitle.requestFocus();
	}

	/**
	 * Null is allowed; ItemClickListener then only dismisses the popup.
	 */
	public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
		this.listener=listener;
	}


}
