/*
 * Puts a font loaded from the app's assets on the paint used both to measure and to draw the
 * spanned text, so line breaking and rendering agree.
 */
package zalvolin.android.powersearch.helpers;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that applies the bundled Benjamin Sans font to the text it covers.
 */
final class BenjaminSansSpan extends MetricAffectingSpan {
    final AssetManager assetManager;

    BenjaminSansSpan(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Each measure and draw call creates a new Typeface from the asset path, which is relative
        // to the assets root.
        p.setTypeface(Typeface.createFromAsset(assetManager, "fonts/benjaminsans.ttf"));
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(Typeface.createFromAsset(assetManager, "fonts/benjaminsans.ttf"));
    }

}
