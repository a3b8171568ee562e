/*
 * On click, hands the view given at construction, not the clicked one, to
 * ExtraSearchEdit.setOption with option 2.
 */
package zalvolin.android.powersearch;

import android.view.View;

final class OptionClickListener2 implements View.OnClickListener {
    final View view;

    OptionClickListener2(View view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ExtraSearchEdit.setOption(view, 2);

    }
}
