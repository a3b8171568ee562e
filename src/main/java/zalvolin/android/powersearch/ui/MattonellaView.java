/*
 * Frame layout that inflates R.layout.mattonella as its child. The child view with id text is
 * highlighted while a finger is down, and its normal background returns when the finger lifts or
 * the gesture is cancelled.
 */
package zalvolin.android.powersearch.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import zalvolin.android.powersearch.R;

public class MattonellaView extends FrameLayout {
    public String label = "";
    public String hint = "";
    public String description = "";
    public boolean selected = false;
    public boolean progressVisible = false;

    public MattonellaView(Context context) {
        super(context);

        inflateContent();
    }

    private void inflateContent() {
        // With a null root, inflate ignores the layout root's layout_ attributes, and addView then
        // applies default FrameLayout params.
        View contentView = inflate(getContext(), R.layout.mattonella, null);
        addView(contentView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                findViewById(R.id.text).setBackgroundColor(ContextCompat.getColor(
                        getContext(),
                        R.color.mattonella_testo_back_selected));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger lifting also clears the highlight, even while another finger stays
            // down.
            case MotionEvent.ACTION_POINTER_UP:
                findViewById(R.id.text).setBackgroundColor(ContextCompat.getColor(
                        getContext(),
                        R.color.mattonella_testo_back));
                break;
        }

        invalidate();

        // Returning true takes every event of the gesture, so the final up that clears the
        // highlight is always received here.
        return true;
    }


}
