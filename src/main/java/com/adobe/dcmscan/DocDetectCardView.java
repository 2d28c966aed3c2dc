/*
 * CardView whose height is forced to its width times WIDTH_RATIO; with the ratio at 1, the card is
 * square.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class DocDetectCardView extends CardView {
    public static final double WIDTH_RATIO = 1;
    public static final double HEIGHT_RATIO = 1;

    public DocDetectCardView(Context context) {
        super(context);
    }

    public DocDetectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocDetectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is rebuilt as EXACTLY from the width size, so a 600 px width spec gives
        // a 600 px height regardless of the parent's height spec.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) *
                        WIDTH_RATIO), MeasureSpec.EXACTLY));
    }
}
