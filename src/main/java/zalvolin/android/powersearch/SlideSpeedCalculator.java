package zalvolin.android.powersearch;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Scroll speed while an entry is dragged near the list's edge: w runs from 0 to 1 as the entry
 * goes deeper into the scroll region, and the speed (pixels per ms) grows with it.
 */
final class SlideSpeedCalculator implements DragSortListView.DragScrollProfile {

    @Override
    public float getSpeed(float w, long t) {
        return 0.5f * w;
    }
}
