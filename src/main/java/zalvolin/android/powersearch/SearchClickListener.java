package zalvolin.android.powersearch;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Confirm button of the search popup. Empty text does nothing.
 */
final class SearchClickListener implements View.OnClickListener {
    final View view;
    final LinearLayout valConfirmLayout;
    final TextView statusResult;
    final PopupWindow pw2;

    SearchClickListener(View view, LinearLayout valConfirmLayout, TextView statusResult, PopupWindow pw2) {
        this.view = view;
        this.valConfirmLayout = valConfirmLayout;
        this.statusResult = statusResult;
        this.pw2 = pw2;
    }

    @Override
    public void onClick(View v) {
        if (((EditText) view.findViewById(R.id.editText1)).getText().length() > 0) {
            valConfirmLayout.setVisibility(View.VISIBLE);
            String textget = ((EditText) view.findViewById(R.id.editText1)).getText().toString();
            // A hidden status line means no result is pending, so a fresh search runs. A visible
            // one means the user is accepting the shown currentResult.
            if (statusResult.getVisibility() == View.GONE) {
                new SearchTask(this).execute(textget);
            } else {
                ExtraSearchEdit.acceptPattern(ExtraSearchEdit.currentResult);
                pw2.dismiss();
            }


        }

    }
}
