/*
 * On a long press, replaces the text of editText1 in the held view with the clipboard's plain text
 * and puts the cursor at its end. Any failure while reading the clipboard or setting the text is
 * logged and handed to ErrorReporter.report rather than thrown.
 */
package zalvolin.android.powersearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import zalvolin.android.powersearch.helpers.SharedUtils;

final class PasteLongClickListener implements View.OnLongClickListener {
	final View myView;

	PasteLongClickListener(View myView) {
		this.myView = myView;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onLongClick(View v) {
		try {
			String clipboardString = "";
			// Before Honeycomb only the android.text clipboard API exists; later versions read
			// clips through android.content.ClipboardManager.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ExtraSearchEdit.activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardString = clipboard.getText().toString();
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ExtraSearchEdit.activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard.hasPrimaryClip()) {
					android.content.ClipDescription description = clipboard.getPrimaryClipDescription();
					// Only a plain-text primary clip is read, and only its first item. Otherwise
					// the string stays empty and the field is left as it was.
					if (description.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)) {
						clipboardString = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
					}
				}
			}
			if (clipboardString != null && clipboardString instanceof String && clipboardString.length() > 0) {
				((EditText) myView.findViewById(R.id.editText1)).setText(clipboardString);
				((EditText) myView.findViewById(R.id.editText1)).setSelection(clipboardString.length());
			}
		} catch (Exception eee) {
			SharedUtils.logError("PSearch-ExtraSearchEdit", eee);
			crash.reporting.remote.client.ErrorReporter.report(eee);
		}
		// Returning false leaves the long press unconsumed, so the view's default long-press
		// handling still runs.
		return false;
	}

}
