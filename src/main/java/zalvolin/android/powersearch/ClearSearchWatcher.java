/*
 * Resets a search popup's confirmation state after any edit to its text. It hides the progress
 * layout and the found-site message, clears ExtraSearchEdit.currentResult, re-enables the confirm
 * button and hides the next-result button.
 */
package zalvolin.android.powersearch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ClearSearchWatcher implements TextWatcher {
    final LinearLayout valConfirmLayout;
    final View item;
    final TextView statusResult;

    ClearSearchWatcher(LinearLayout valConfirmLayout, TextView statusResult, View item) {
        this.valConfirmLayout = valConfirmLayout;
        this.statusResult = statusResult;
        this.item = item;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        valConfirmLayout.setVisibility(View.GONE);
        // SearchClickListener searches when statusResult is GONE and accepts currentResult when it
        // is visible, so hiding it here makes any edit after a search force a fresh lookup.
        statusResult.setVisibility(View.GONE);
        ExtraSearchEdit.currentResult = "";
        // Undoes SearchTask disabling buttonconfadd after a search that found nothing.
        item.findViewById(R.id.buttonconfadd).setEnabled(true);

        item.findViewById(R.id.buttonhint).setVisibility(View.GONE);
    }
}
