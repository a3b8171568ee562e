package zalvolin.android.powersearch;

import android.view.View;
import android.widget.AdapterView;

import zalvolin.android.powersearch.model.RegexCheckBox;

/**
 * A row click removes the entry in select (delete) mode; otherwise it toggles the entry's check.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ExtraSearchEdit editor;

    ItemClickListener(ExtraSearchEdit editor) {
        this.editor = editor;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ExtraSearchEdit.selectMode) {
            // The list animates the row away, then calls its remove listener, ExtraItemRemover.
            ExtraSearchEdit.listView.removeItem(position);
        } else {
            RegexCheckBox item = ExtraSearchEdit.adapter.getItem(position);
            item.setChecked(!item.isChecked());
            ExtraSearchEdit.adapter.notifyDataSetChanged();
        }
    }
}
