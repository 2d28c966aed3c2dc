/*
 * Blank view whose measured height fills the space left under the capture thumbnails. Inside a
 * CaptureActivity it derives that height from the controls height, the thumbnail size and the
 * bottom margin; elsewhere it keeps the standard default size.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ThumbnailStackSpacer extends View {

    public ThumbnailStackSpacer(Context context) {
        this(context, null);
    }

    public ThumbnailStackSpacer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailStackSpacer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always comes from standard default sizing; only the height is replaced inside a
        // CaptureActivity.
        int desiredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int desiredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (getContext() instanceof CaptureActivity) {
            CaptureActivity activity = (CaptureActivity) getContext();
            CaptureActivityLayoutHelper layoutHelper = activity.getLayoutHelper();
            final int thumbnailSize = activity.getResources().getDimensionPixelSize(R.dimen.capture_thumbnail_size);
            final int controlsHeight = layoutHelper.getControlsHeight();
            layoutHelper.getSpacerHeight();
            final int bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_container_bottom_margin);

            // Space left under the thumbnails, minus the bottom margin
            int size;
            // Controls no taller than a thumbnail leave no room. For example, controls 300,
            // thumbnail 200 and margin 40 give 60, while controls 220 give -20, which Math.max
            // clamps to 0.
            if (controlsHeight <= thumbnailSize) {
                size = 0;
            } else {
                size = Math.max(0, controlsHeight - thumbnailSize - bottomMargin);
            }
            desiredHeight = size;
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }
}
