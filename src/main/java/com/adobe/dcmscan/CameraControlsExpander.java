/*
 * A blank view that, inside a CaptureActivity, measures 1 pixel wide and as tall as the layout
 * helper's controls height; anywhere else it takes the default size worked out from its minimum
 * size and the measure specs.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CameraControlsExpander extends View {

    public CameraControlsExpander(Context context) {
        this(context, null);
    }

    public CameraControlsExpander(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraControlsExpander(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth();
        int desiredHeight = getSuggestedMinimumHeight();
        int width = android.view.View.getDefaultSize(desiredWidth, widthMeasureSpec);
        int height = android.view.View.getDefaultSize(desiredHeight, heightMeasureSpec);

        // Here the activity's height replaces the measure specs entirely, so the parent's
        // constraints are ignored.
        if (getContext() instanceof CaptureActivity) {
            width = 1;
            height = ((CaptureActivity) getContext()).getLayoutHelper().getControlsHeight();
        }

        setMeasuredDimension(width, height);
    }

}
