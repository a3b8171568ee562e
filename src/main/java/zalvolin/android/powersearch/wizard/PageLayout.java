package zalvolin.android.powersearch.wizard;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * The frame WizardPager puts around each tutorial page. The page is its only child and lies on a
 * black backdrop, so a page with no picture shows dark.
 */
public class PageLayout extends FrameLayout {

    public PageLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
