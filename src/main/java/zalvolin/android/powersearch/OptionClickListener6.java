/*
 * On click, hands the view given at construction, not the clicked one, to
 * ExtraSearchEdit.setOption with option 6.
 */
package zalvolin.android.powersearch;

import android.view.View;

final class OptionClickListener6 implements View.OnClickListener {
    final View view;

    OptionClickListener6(View view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ExtraSearchEdit.setOption(view, 6);

    }
}
