/*
 * A blank view that fills the top bar area. When its context is a CaptureActivity, onMeasure sets
 * its height to the layout helper's top bar height; otherwise both dimensions come from the
 * default size for the measure specs.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View whose height follows the top bar height of the capture activity.
 */
public class CameraPreviewSpacer extends View {

    public CameraPreviewSpacer(Context context) {
        this(context, null);
    }

    public CameraPreviewSpacer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewSpacer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        CaptureActivityLayoutHelper layoutHelper = null;
        // The top bar height is 0 unless initMeasure classed the screen as TALL_SCREEN, so
        // otherwise the spacer measures zero tall.
        if (getContext() instanceof CaptureActivity) {
            layoutHelper = ((CaptureActivity) getContext()).getLayoutHelper();
            //set height to top bar height
            height = layoutHelper.getTopBarHeight();
        }
        setMeasuredDimension(width, height);
    }
}
