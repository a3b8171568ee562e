package zalvolin.android.powersearch;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a row enters select (delete) mode, as the edit menu item does.
 */
final class LongClickListener implements AdapterView.OnItemLongClickListener {
    final ExtraSearchEdit editor;

    LongClickListener(ExtraSearchEdit editor) {
        this.editor = editor;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (editor.menu != null && !ExtraSearchEdit.selectMode) {
            editor.onOptionsItemSelected(editor.menu.findItem(1));
        }
        return true;
    }
}
