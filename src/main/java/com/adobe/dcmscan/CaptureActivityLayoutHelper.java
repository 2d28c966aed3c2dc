/*
 * Divides the capture activity's screen height among the top bar, camera preview, mode selector,
 * spacer and controls, and classifies the screen as a ScreenProportionType. initMeasure measures
 * the preview and selector views against the screen width and the preferred aspect ratio, reads
 * fixed dimensions from resources, then picks the roomiest arrangement that still leaves the
 * minimum controls height. Views read the results through the getters. Measuring repeats on each
 * call until the preview measures above zero, and then stops until resetMeasure.
 */
package com.adobe.dcmscan;

import android.util.DisplayMetrics;
import android.view.View;

import com.adobe.dcmscan.util.Helper;

public class CaptureActivityLayoutHelper {
    public enum ScreenProportionType {
        TALL_SCREEN,
        MEDIUM_TALL_SCREEN,
        MEDIUM_SHORT_SCREEN,
        SHORT_SCREEN,
        UNKNOWN;
    }

    /**
     * Set only when the preview view measures a positive height. It stays false after the fallback
     * estimate, so the next call measures again.
     */
    private boolean mInitialized = false;

    private int mRootWidth = 0;
    private int mRootHeight = 0;
    private int mPreviewHeight = 0;
    private int mMinControlsHeight = 0;
    private int mControlsHeight = 0;
    private int mSpacerHeight = 0;
    private int mSelectorHeight = 0;
    private int mMaxTopBarHeight = 0;
    private int mTopBarHeight = 0;
    private ScreenProportionType mScreenProportionType = ScreenProportionType.UNKNOWN;

    public void initMeasure(CaptureActivity activity) {
        if (mInitialized) {
            return;
        }
        // Set screen dimension and constant sizes
        View view = activity.findViewById(activity.getCameraPreviewId());
        // When the preview view is not found, nothing is computed and every value keeps its
        // current value.
        if (view != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mRootWidth = metrics.widthPixels;
            // Root height includes the navigation bar height added to the display metrics height.
            mRootHeight = metrics.heightPixels + Helper.getNavigationBarHeight();
            float aspectRatio = activity.getScanConfiguration().getPreferredAspectRatio();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(mRootWidth, View.MeasureSpec.AT_MOST);
            // The height bound is width divided by the preferred aspect ratio. Example: width 1080
            // at ratio 0.75 allows at most 1440.
            int heightSpec = View.MeasureSpec.makeMeasureSpec((int)(mRootWidth / aspectRatio), View.MeasureSpec.AT_MOST);
            view.measure(widthSpec, heightSpec);

            mMinControlsHeight = activity.getResources().getDimensionPixelSize(R.dimen.camera_controls_margin);
            View listView = activity.findViewById(R.id.capture_mode_rv);
            if (listView != null) {
                listView.measure(widthSpec, heightSpec);
                mSelectorHeight = listView.getMeasuredHeight();
            }
            mMaxTopBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.top_bar_overlap);
            mSpacerHeight = activity.getResources().getDimensionPixelSize(R.dimen.space_under_type_selector);

            mPreviewHeight = view.getMeasuredHeight();
            if (mPreviewHeight > 0) {
                // The view variables are initialized.
                mInitialized = true;
            } else {
                // Set the preview height manually
                mPreviewHeight = (int)(mRootWidth / aspectRatio);
            }
            // Calculate the actual size
            if (mRootHeight
                    > mMaxTopBarHeight + mPreviewHeight + mMinControlsHeight + mSelectorHeight + mSpacerHeight) {
                // All parts fit. Example: root 2400, top bar 150, preview 1440, min controls 300,
                // selector 100, spacer 50 sum to 2040, so controls get 2400 - 150 - 1440 - 100 -
                // 50 = 660.
                mControlsHeight = mRootHeight - mMaxTopBarHeight - mPreviewHeight - mSelectorHeight - mSpacerHeight;
                mTopBarHeight = mMaxTopBarHeight;
                mScreenProportionType = ScreenProportionType.TALL_SCREEN;
            } else if (mRootHeight > mPreviewHeight + mMinControlsHeight + mSelectorHeight + mSpacerHeight) {
                // The top bar is dropped, and the controls take its height.
                mControlsHeight = mRootHeight - mPreviewHeight - mSelectorHeight - mSpacerHeight;
                mTopBarHeight = 0;
                mScreenProportionType = ScreenProportionType.MEDIUM_TALL_SCREEN;
            } else if (mRootHeight > mPreviewHeight + mMinControlsHeight + mSpacerHeight) {
                // The selector height is not subtracted here, so the controls height includes that
                // space.
                mControlsHeight = mRootHeight - mPreviewHeight - mSpacerHeight;
                mTopBarHeight = 0;
                mScreenProportionType = ScreenProportionType.MEDIUM_SHORT_SCREEN;
            } else {
                // Nothing fits. Controls are held at the minimum, so the parts together can exceed
                // the root height.
                mControlsHeight = mMinControlsHeight;
                mTopBarHeight = 0;
                mScreenProportionType = ScreenProportionType.SHORT_SCREEN;
            }
        }
    }

    public void resetMeasure() {
        // Makes the next initMeasure measure again. Top bar height, spacer height and proportion
        // type are not cleared here and keep their values until recomputed.
        mInitialized = false;
        mRootWidth = 0;
        mRootHeight = 0;
        mPreviewHeight = 0;
        mControlsHeight = 0;
        mMinControlsHeight = 0;
        mSelectorHeight = 0;
        mMaxTopBarHeight = 0;
    }

    public int getRootWidth() {
        return mRootWidth;
    }

    public int getRootHeight() {
        return mRootHeight;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getMinControlsHeight() {
        return mMinControlsHeight;
    }

    public int getControlsHeight() {
        return mControlsHeight;
    }

    public int getSpacerHeight() {
        return mSpacerHeight;
    }

    public int getSelectorHeight() {
        return mSelectorHeight;
    }

    public int getMaxTopBarHeight() {
        return mMaxTopBarHeight;
    }

    public int getTopBarHeight() {
        return mTopBarHeight;
    }

    public ScreenProportionType getScreenProportionType() {
        return mScreenProportionType;
    }
}
