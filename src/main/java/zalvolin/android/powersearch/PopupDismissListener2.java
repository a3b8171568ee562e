package zalvolin.android.powersearch;

import android.widget.PopupWindow;

import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Restarts the configuration download when the popup is dismissed
 */
final class PopupDismissListener2 implements PopupWindow.OnDismissListener
 {
     public void onDismiss()
     {
         SharedUtils.log("PSearch-downloadConf", "1**** RIATTIVO x' CHIUSO");
         // Once the popup closes, the download is restarted with a delay of 5000.
         DownloadConf.startDownload(5000);
     }
 }
