/*
 * Image view that measures itself as a square whose side is the larger of the two sizes from the
 * normal ImageView measure; the public width and height fields keep those sizes.
 */
package zalvolin.android.powersearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public int width = 0;
    public int height = 0;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = this.getMeasuredWidth();
        this.height = this.getMeasuredHeight();
        // A 200 by 120 measure becomes 200 by 200, while width and height stay 200 and 120.
        int side = this.getMeasuredHeight() > this.getMeasuredWidth() ? this.getMeasuredHeight() : this.getMeasuredWidth();
        setMeasuredDimension(side, side);
    }
}
