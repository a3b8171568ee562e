/*
 * Dismisses the popup when a touch lands outside it and consumes that event; any other touch
 * returns false, so normal handling goes on.
 */
package zalvolin.android.powersearch.helpers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

final class DismissOnTouchListener implements View.OnTouchListener {

  final PopupWindow popup;

  DismissOnTouchListener(PopupWindow popup) {
    this.popup = popup;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
      popup.dismiss();
      return true;
    }
    return false;
  }

}
