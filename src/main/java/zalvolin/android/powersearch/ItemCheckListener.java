/*
 * Copies a tapped row checkbox's state onto the RegexCheckBox entry at that row's position in the
 * adapter's list, keeping the entries authoritative while rows are recycled.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.CheckBox;

import zalvolin.android.powersearch.helpers.SharedUtils;

class ItemCheckListener implements View.OnClickListener {

    final ExtraListAdapter adapter;
    final int position;

    ItemCheckListener(ExtraListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SharedUtils.log("PSearch-ExtraSearchEdit", "DEBUG QUI ENTRO CON ee");
        ((CheckBox) adapter.items.get(position)).setChecked(((CheckBox) v).isChecked());
    }
}
