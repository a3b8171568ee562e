package zalvolin.android.powersearch;

import android.widget.PopupWindow;

import zalvolin.android.powersearch.helpers.SharedUtils;

final class MainWizardDismissListener implements PopupWindow.OnDismissListener {

  final int page;

  MainWizardDismissListener(int page) {
    this.page = page;
  }

  @Override
  public void onDismiss() {
    SharedUtils.log("PSearch-MAIN", "1**** RIATTIVO x' CHIUSO");
    // Pages 0 to 3 each show their wizard page again after their own delay. Other pages do
    // nothing.
    switch (page) {
      case 0:
        MainActivity.showWizardAfter(1669, page);
        break;
      case 1:
        MainActivity.showWizardAfter(8888, page);
        break;
      case 2:
        MainActivity.showWizardAfter(1888, page);
        break;
      case 3:
        MainActivity.showWizardAfter(5888, page);
        break;
    }
  }
}
