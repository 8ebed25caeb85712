/*
 * Stand-in for the RtlViewPager library (no registry serves it). Every call the app makes is
 * ViewPager's, so it is a plain ViewPager.
 */
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pages keep left-to-right order in every layout direction here, unlike RtlViewPager, which
 * mirrors them in right-to-left layouts.
 */
public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
