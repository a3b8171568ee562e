package zalvolin.android.powersearch.wizard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The tutorial's pager. Each page the adapter adds is wrapped in a PageLayout, and the object the
 * adapter made for a position is kept so that the page view can be found again.
 */
public class WizardPager extends ViewPager {

    private final SparseArray<Object> pageObjects = new SparseArray<>();

    public WizardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof PageLayout) {
            super.addView(child, index, params);
        } else {
            PageLayout page = new PageLayout(getContext());
            page.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            super.addView(page, index, params);
        }
    }

    void onPageCreated(View page, int position) {
        pageObjects.put(position, page);
    }

    /**
     * The child holding the page made for position, or null when that page is not in the pager.
     */
    View getPageView(int position) {
        Object page = pageObjects.get(position);
        for (int i = 0; i < getChildCount(); i++) {
            if (page != null && getAdapter().isViewFromObject(getChildAt(i), page)) {
                return getChildAt(i);
            }
        }
        return null;
    }
}
