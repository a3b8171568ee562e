package zalvolin.android.powersearch;

import android.view.View;

/**
 * Selects option 0 (all languages) on the stored view, not the clicked one.
 */
final class OptionClickListener0 implements View.OnClickListener {
    final View view;

    OptionClickListener0(View view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ExtraSearchEdit.setOption(view, 0);
    }
}
