package zalvolin.android.powersearch;

import android.widget.PopupWindow;

import zalvolin.android.powersearch.helpers.SharedUtils;

final class PopupDismissListener3 implements PopupWindow.OnDismissListener {

  final int requestCode;

  PopupDismissListener3(int requestCode) {
    this.requestCode = requestCode;
  }

  @Override
  public void onDismiss() {
    SharedUtils.log("PSearch-MAIN", "1**** RIATTIVO x' CHIUSO");
    // Codes 0 to 3 each restart image loading with their own first argument. Other codes do
    // nothing.
    switch (requestCode) {
      case 0:
        MainActivity.showWizardAfter(1669, requestCode);
        break;
      case 1:
        MainActivity.showWizardAfter(8888, requestCode);
        break;
      case 2:
        MainActivity.showWizardAfter(1888, requestCode);
        break;
      case 3:
        MainActivity.showWizardAfter(5888, requestCode);
        break;
    }
  }
}
