/*
 * Handles the search popup's confirm button in two phases keyed on statusResult's visibility.
 * While it is hidden, a press shows the progress layout and starts a SearchTask on the typed text.
 * Once SearchTask has shown a suggestion, the next press accepts ExtraSearchEdit.currentResult and
 * closes the popup. Empty text is ignored.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

final class SearchClickListener implements View.OnClickListener {
    final View view;
    final LinearLayout valConfirmLayout;
    final TextView statusResult;
    final PopupWindow popup;

    SearchClickListener(View view, LinearLayout valConfirmLayout, TextView statusResult, PopupWindow popup) {
        this.view = view;
        this.valConfirmLayout = valConfirmLayout;
        this.statusResult = statusResult;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        if (((EditText) view.findViewById(R.id.editText1)).getText().length() > 0) {
            valConfirmLayout.setVisibility(View.VISIBLE);
            String textget = ((EditText) view.findViewById(R.id.editText1)).getText().toString();
            if (statusResult.getVisibility() == View.GONE) {
                new SearchTask(this).execute(textget);
            } else {
                ExtraSearchEdit.acceptPattern(ExtraSearchEdit.currentResult);
                popup.dismiss();
            }


        }

    }
}
