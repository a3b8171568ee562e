/*
 * On click, hands the view given at construction, not the clicked one, to
 * ExtraSearchEdit.setOption with option 5.
 */
package zalvolin.android.powersearch;

import android.view.View;

final class OptionClickListener5 implements View.OnClickListener {
    final View view;

    OptionClickListener5(View view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ExtraSearchEdit.setOption(view, 5);

    }
}
