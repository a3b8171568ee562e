package zalvolin.android.powersearch;

import com.mobeta.android.dslv.DragSortListView;

import zalvolin.android.powersearch.model.RegexCheckBox;

/**
 * The list's drop listener: moves the dragged entry from its old position to the new one.
 */
final class ExtraItemMover implements DragSortListView.DropListener {

    @Override
    public void drop(int from, int to) {
        if (from != to) {
            RegexCheckBox item = ExtraSearchEdit.adapter.getItem(from);
            ExtraSearchEdit.adapter.remove(item);
            ExtraSearchEdit.adapter.insert(item, to);
        }
    }
}
