package zalvolin.android.powersearch.helpers;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * Makes the PopupWindow that the tutorial, info and editor dialogs show in. It takes focus and
 * closes on a touch outside it, so its dismiss listener runs then.
 */
public class PopupFactory {

    public static PopupWindow create(Activity activity) {
        PopupWindow popup = new PopupWindow(activity);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFF5F5F5));
        popup.setTouchInterceptor(new DismissOnTouchListener(popup));
        return popup;
    }
}
