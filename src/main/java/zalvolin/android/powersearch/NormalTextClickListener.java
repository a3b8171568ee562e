package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

/**
 * First choice of the add chooser: closes it and opens the dialog that adds words to the extra
 * text.
 */
final class NormalTextClickListener implements View.OnClickListener {
    final PopupWindow popup;

    NormalTextClickListener(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        ExtraSearchEdit.showAddNormalText();
    }
}
