package zalvolin.android.powersearch;

import com.mobeta.android.dslv.DragSortListView;

/**
 * The list's remove listener: drops the entry at the removed position from the adapter.
 */
final class ExtraItemRemover implements DragSortListView.RemoveListener {
    final ExtraSearchEdit editor;

    ExtraItemRemover(ExtraSearchEdit editor) {
        this.editor = editor;
    }

    @Override
    public void remove(int which) {
        ExtraSearchEdit.adapter.remove(ExtraSearchEdit.adapter.getItem(which));
    }
}
