/*
 * Click handler that only dismisses the popup it was built with, whatever view was clicked.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

final class DismissClickListener implements View.OnClickListener
{
	final PopupWindow popup;

	DismissClickListener(PopupWindow p) 
	{
		popup = p;
	}

	public void onClick(View v) 
	{
		popup.dismiss();
	}

}
