package zalvolin.android.powersearch;

import android.widget.PopupWindow;

import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Shows the wizard again when its popup is dismissed
 */
final class DownloadWizardDismissListener implements PopupWindow.OnDismissListener
 {
     public void onDismiss()
     {
         SharedUtils.log("PSearch-downloadConf", "1**** RIATTIVO x' CHIUSO");
         // Once the popup closes, the wizard is shown again after a delay of 5000.
         DownloadConf.showWizardLater(5000);
     }
 }
