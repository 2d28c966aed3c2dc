/*
 * Spacer view for the capture screen. Inside a CaptureActivity that shows its camera preview, it
 * is 1 pixel wide and reserves exactly the combined height of the controls, spacer and selector
 * reported by the activity's layout helper. Anywhere else it measures like a plain View.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CropInCaptureContainerExpander extends View {
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    public CropInCaptureContainerExpander(Context context) {
        this(context, null);
    }
    public CropInCaptureContainerExpander(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CropInCaptureContainerExpander(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (getContext() instanceof CaptureActivity) {
            CaptureActivity captureActivity = (CaptureActivity) getContext();
            CaptureActivityLayoutHelper layoutHelper = captureActivity.getLayoutHelper();
            if (captureActivity.findViewById(captureActivity.getCameraPreviewId()) != null) {
                int spacerHeight = layoutHelper.getSpacerHeight();
                int totalControlsHeight = layoutHelper.getControlsHeight();
                // The parent's measure specs are ignored here. For example, controls 200 + spacer
                // 40 + selector 60 px gives a 1x300 view whatever the parent offers.
                height = totalControlsHeight + spacerHeight + layoutHelper.getSelectorHeight();
                width = 1;
            }
        }

        setMeasuredDimension(width, height);

    }
}
