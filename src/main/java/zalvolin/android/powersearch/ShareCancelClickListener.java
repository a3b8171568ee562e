package zalvolin.android.powersearch;

import android.view.View;

/**
 * Cancel button of the share dialog: closes the popup kept in ExtraSearchEdit.popupWindow.
 */
final class ShareCancelClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        ExtraSearchEdit.popupWindow.dismiss();
    }
}
