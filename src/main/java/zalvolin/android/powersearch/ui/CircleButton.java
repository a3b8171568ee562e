/*
 * Button drawn as a filled circle with a translucent ring that grows while pressed and shrinks on
 * release. Pressing switches the fill to a slightly lighter colour and runs an ObjectAnimator on
 * the animationProgress property. That property's setter redraws, and onDraw adds the progress to
 * a base ring radius computed in onSizeChanged. Colour and ring width come from XML attributes in
 * init, which creates both paints before calling setColor, since setColor writes to them. Below
 * Honeycomb no animator is created and the ring stays at its base radius.
 */
package zalvolin.android.powersearch.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.R;

public class CircleButton extends Button {
    private int color = 0xff000000;
    private int pressedColor;
    /**
     * Extra ring radius in pixels, written by the animator through setAnimationProgress; it moves
     * between 0 and strokeWidth + 2.
     */
    private float animationProgress;
    /**
     * Null below Honeycomb, so every use is behind the same SDK check.
     */
    private ObjectAnimator animator;

    private Paint fillPaint;
    private Paint strokePaint;
    private int strokeWidth;
    private int radius;
    private int innerRadius;
    private int centerX;
    private int centerY;

    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Guards against calls made before init has created the paint.
        if (fillPaint != null) {
            fillPaint.setColor(pressed ? pressedColor : color);
        }

        if (pressed) {
            animateIn();
        } else {
            animateOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first, so at rest it lies under the fill circle drawn next and shows
        // only as its radius grows.
        canvas.drawCircle(
                centerX,
                centerY,
                innerRadius + animationProgress,
                strokePaint);
        
        canvas.drawCircle(
                centerX,
                centerY,
                radius - strokeWidth,
                fillPaint);

        // The label is drawn last so the text sits on top of the circle.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        // Uses the shorter side, so the circle fits a non-square view.
        radius = Math.min(w, h) / 2;
        // With strokeWidth 8 in a 100-pixel view: radius 50, innerRadius 38, fill radius 42. The
        // ring spans 34 to 42 at rest and 44 to 52 at full press.
        innerRadius = radius - strokeWidth - (strokeWidth / 2);
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        // Adds 10 to each RGB channel, capped at 255: 0xff3366cc becomes 0xff3d70d6.
        pressedColor = lighten(color, 10);

        fillPaint.setColor(this.color);
        strokePaint.setColor(this.color);
        // Setting alpha after the colour overrides the colour's own alpha, leaving the ring about
        // a quarter opaque (60 of 255).
        strokePaint.setAlpha(60);
        invalidate();
    }

    @SuppressLint("NewApi")
    public void setDelay(long delay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            animator.setStartDelay(delay);
    }

    @SuppressLint("NewApi")
    public void animateOut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Starts from strokeWidth rather than the current progress before easing to 0.
            animator.setFloatValues(strokeWidth, 0f);
            animator.start();
        }
    }

    @SuppressLint("NewApi")
    public void animateIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Starts from the current progress, so a re-press during a shrink continues from where
            // the ring is.
            animator.setFloatValues(animationProgress, strokeWidth + 2);
            animator.start();
        }
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        // 4dp in pixels, e.g. 8 on a density-2 screen; the cb_pressedRingWidth attribute can
        // replace it.
        strokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4,
                getResources().getDisplayMetrics());
        int color = 0xff000000;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.CircleButton);
            color = array.getColor(
                    R.styleable.CircleButton_cb_color,
                    0xff000000);

            strokeWidth = (int) array.getDimension(
                    R.styleable.CircleButton_cb_pressedRingWidth,
                    strokeWidth);

            // A TypedArray must be recycled once its values are read.
            array.recycle();
        }

        setColor(color);

        // Set after the attributes are read so the paint gets the final width.
        strokePaint.setStrokeWidth(strokeWidth);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The animator finds getAnimationProgress and setAnimationProgress by the property
            // name, so renaming them stops the animation; animateIn and animateOut replace the
            // 0-to-0 values.
            animator = ObjectAnimator.ofFloat(this,
                    "animationProgress",
                    0f,
                    0f);
            // Uses the platform's short animation time.
            animator.setDuration(shortAnimTime);
        }

        // Text appearance and colour of the button label
        try {
            // setTextAppearance(int) exists from API 23; older versions need the Context overload.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Large);
            } else {
                setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Large);
            }
            setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } catch (Exception ig) {
            // A failure here only leaves the default text style; it is reported, not rethrown.
            ErrorReporter.report(ig);
        }

    }

    private int lighten(int color, int amount) {
        return Color.argb(
                Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }

}
