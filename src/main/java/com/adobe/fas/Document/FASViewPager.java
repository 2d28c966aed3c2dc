/*
 * Subclass of ViewPager whose only addition is a page-change listener installed by the
 * constructor.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the document viewer: one FASFragment page per item; turning a page shows its number. */
public class FASViewPager extends ViewPager {
    public FASViewPager(Context context) {
        this(context, null);
    }

    public FASViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The number is one-based, so position 0 shows page 1. It is sent only when the
                // pager's context is a FASDocumentViewer itself.
                if (getContext() instanceof FASDocumentViewer) {
                    ((FASDocumentViewer) getContext()).updatePageNumber(position + 1);
                }
            }
        });
    }
}
