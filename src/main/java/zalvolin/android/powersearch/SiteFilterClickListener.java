package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Second choice of the add chooser: closes it and opens the site filter dialog.
 */
final class SiteFilterClickListener implements View.OnClickListener {
    final View view;
    final PopupWindow popup;

    SiteFilterClickListener(View view, PopupWindow popup) {
        this.view = view;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        ExtraSearchEdit.showAddSite();
    }
}
