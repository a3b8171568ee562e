package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad banner, which can't be had here: a plain strip that shows where the banner
 * goes and loads no ad.
 */
public class AdView extends TextView {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setText("AD");
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public void destroy() {
        request = null;
    }
}
