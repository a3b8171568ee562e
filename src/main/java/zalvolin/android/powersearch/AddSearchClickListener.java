/*
 * Reads the text typed into the popup's editText1 field on click and passes it to
 * ExtraSearchEdit.addEntry. A false result shows a long toast, and the popup is dismissed either
 * way.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

final class AddSearchClickListener implements View.OnClickListener
{
	final View layout;

	final PopupWindow popup;

	AddSearchClickListener(View layout, PopupWindow p) {
		this.layout = layout;
		popup = p;
	}

	public void onClick(View v) 
	{
		String text = ((EditText) layout.findViewById(R.id.editText1)).getText()
				.toString();

		if(!ExtraSearchEdit.addEntry(text))
		{
			Toast.makeText(ExtraSearchEdit.activity, ExtraSearchEdit.activity.getString(R.string.dialognonpuoiinserire), Toast.LENGTH_LONG).show();
		}
		popup.dismiss();
	}

}
