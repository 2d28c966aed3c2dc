package com.adobe.fas.Document;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the document viewer: one FASFragment page per item. */
public class FASViewPager extends ViewPager {
    public FASViewPager(Context context) {
        super(context);
    }

    public FASViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
