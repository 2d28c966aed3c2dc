/*
 * An ImageView used for the capture animation. When it is hosted by a CaptureActivity, onMeasure
 * sets its height to the layout helper's preview height; its width always comes from the measure
 * spec.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * View that adjusts its height to the measured preview height of the capture activity.
 */
public class CaptureAnimationView extends AppCompatImageView {

    public CaptureAnimationView(Context context) {
        this(context, null);
    }

    public CaptureAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        CaptureActivityLayoutHelper layoutHelper = null;
        // The preview height stays 0 until initMeasure has run and is zeroed again by
        // resetMeasure, so until then the view measures zero tall.
        if (getContext() instanceof CaptureActivity) {
            layoutHelper = ((CaptureActivity) getContext()).getLayoutHelper();
            //set height to previewHeight
            height = layoutHelper.getPreviewHeight();
        }
        setMeasuredDimension(width, height);
    }
}
