/*
 * Stand-in for the ad service's banner view (not served here): a plain view that shows a
 * placeholder banner once an ad is "loaded". It fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * The request is ignored and nothing is fetched, unlike the ad SDK's AdView, which requests an
     * ad over the network.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
