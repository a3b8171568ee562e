package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Calls ExtraSearchEdit.closeEditor before dismissing the popup.
 */
final class ExtraTextClickListener implements View.OnClickListener
{
	final PopupWindow popup;

	ExtraTextClickListener(PopupWindow p) {
		popup = p;
	}

	public void onClick(View v) 
	{
		ExtraSearchEdit.closeEditor();
		popup.dismiss();
	}

}
