package com.mm.whiteboard.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The tree picker's pager: its pages are changed by the picker's own code (setCurrentItem) and
 * through the tabs.
 */
public class CanScrollViewPager extends ViewPager {

    public CanScrollViewPager(Context context) {
        super(context);
    }

    public CanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
