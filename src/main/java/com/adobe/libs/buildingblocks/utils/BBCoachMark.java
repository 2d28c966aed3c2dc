package com.adobe.libs.buildingblocks.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adobe.libs.buildingblocks.R;

/**
 * A generic class to show coachmarks near an anchor view. This class
 * supports two types of colour schemes. For choosing between the colour
 * schemes, pass {@link CoachMarkTheme}.
 */
public class BBCoachMark implements OnClickListener {

    private View mCoachmarkLayout;
    private TextView mCoachmarkTextView;
    private View mCoachmarkArrow_up;
    private View mCoachmarkArrow_down;
    private PopupWindow mWindow;

    /**
     * Creates a new instance.
     *
     * @param context          the {@link Context} in which the coachmark should
     *                         finally get presented to the user
     */
    public BBCoachMark(Context context) {
        // Any failure while building the popup leaves mWindow null. The show, dismiss and
        // isShowing paths check for that.
        try {
            mWindow = new PopupWindow(context);
            final LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCoachmarkLayout = layoutInflater.inflate(
                    R.layout.coachmark_layout, null);
            mWindow.setContentView(mCoachmarkLayout);
            mWindow.setBackgroundDrawable(new BitmapDrawable(context
                    .getResources()));
            // Wrap content lets the popup take the measured size of its layout.
            mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mWindow.setTouchable(true);
            mWindow.setFocusable(true);
            mWindow.setOutsideTouchable(true);
            mCoachmarkLayout.setOnClickListener(this);

            mCoachmarkTextView = (TextView) mCoachmarkLayout
                    .findViewById(R.id.coachmark_text);

            mCoachmarkArrow_up = mCoachmarkLayout
                    .findViewById(R.id.coachmark_arrow_up);
            mCoachmarkArrow_down = mCoachmarkLayout
                    .findViewById(R.id.coachmark_arrow_down);

        } catch (Exception e) {
            mWindow = null;
        }
    }

    /**
     * Shows a coachmark for the passed view with the specified text and "beak"
     * indicator
     *
     * @param anchorView          the view for which the coachmark should be shown
     * @param coachmarksTextResID string to display inside the coachmark
     */
    public void showCoachmarkForAnchorView(View anchorView,
            String coachmarksTextResID) {
        if (anchorView == null)
            return;

        // Height goes back to wrap content each time, so a fixed height set earlier does not carry
        // over.
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mCoachmarkTextView.setText(coachmarksTextResID);

        showCoachmarkForView(anchorView);
    }

    /**
     * Shows a coachmark for the passed anchor view having the specified custom
     * view inside it. The custom view will be inserted in a layout present in
     * an XML file having a layout ID of <b>coachmark_layout</b> (present in
     * <b>res/layout</b>) and within which an empty {@link LinearLayout} needs
     * to be defined with an ID of <b>coachmark_view</b> where the custom view
     * will be added.
     *
     * @param anchorView the view for which the coachmark should be shown
     * @param customView the view to be presented inside the coachmark
     */
    public void showCoachmarkForAnchorView(View anchorView, View customView) {

        if (anchorView == null || customView == null)
            return;

        final LinearLayout coachmarkLayout = (LinearLayout) mCoachmarkLayout
                .findViewById(R.id.coachmark_view);

        // An earlier custom view is removed first, so only one is shown at a time. A view that
        // already has a parent makes addView throw.
        coachmarkLayout.removeAllViews();
        coachmarkLayout.addView(customView);

        showCoachmarkForView(anchorView);
    }

    /**
     * A helper function to show the coachmark for the passed view. The arrow
     * is displayed either at the top or at the bottom of the coachmark,
     * depending on the space available above and below the anchor view.
     */
    private void showCoachmarkForView(View anchorView) {

        // shouldShowCoachmark lets subclasses refuse to show; here it always returns true.
        if ((mWindow == null) || !shouldShowCoachmark() || (anchorView == null))
            return;

        final int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // An anchor exactly at the window origin is treated as having no location and gets no
        // coachmark.
        if ((location[0] == 0 && location[1] == 0)) {
            // Don't show coachmark if location not available.
            return;
        }
        final Rect rectCoachmark = new Rect(location[0], location[1],
                location[0] + anchorView.getWidth(), location[1]
                        + anchorView.getHeight());

        if ((rectCoachmark.height() == 0 || (rectCoachmark.width() == 0))) {
            // hidden view
            return;
        }

        // Getting the coachmark height and width by measuring it
        mCoachmarkLayout.measure(MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED);
        final int coachmarkHeight = mCoachmarkLayout.getMeasuredHeight();
        final int coachmarkWidth = mCoachmarkLayout.getMeasuredWidth();

        // Setting the display and the arrow indicator parameters
        final Resources anchorViewResources = anchorView.getContext()
                .getResources();
        final int arrowDimen = (int) anchorViewResources.getDimension(
                R.dimen.coachmark_arrow_dimen);

        final DisplayMetrics displayMetrics = anchorViewResources
                .getDisplayMetrics();
        // The positions below treat window coordinates of the anchor as screen coordinates.
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;

        // Algorithm to show coachmarks properly
        int x = screenWidth / 2;
        int arrowLeftMargin;
        int arrowRightMargin;
        final int rectCoachmarkCenterX = rectCoachmark.centerX();
        final int rightSpace = screenWidth - rectCoachmarkCenterX;
        final int coachmarkHalfWidth = coachmarkWidth / 2;

        /*
         * This is the general condition for the scenario with arrow indicator
         * is visible in the middle of the coachmark.
         */
        if ((rectCoachmarkCenterX >= coachmarkHalfWidth)
                && (rightSpace >= coachmarkHalfWidth)) {

            // Centered on the anchor with the arrow in the middle. For example, anchor center 500
            // and width 300 give x = 350.
            x = rectCoachmarkCenterX - coachmarkHalfWidth;
            arrowLeftMargin = 0;
            arrowRightMargin = 0;

        }

        /*
         * Condition to check if the coachmark's left margin should be less than
         * 0
         */
        else if ((rectCoachmarkCenterX < coachmarkHalfWidth)
                && (rightSpace > coachmarkHalfWidth)) {

            // Pinned to the left edge. The right margin is the gap between the anchor center and
            // the coachmark center: center 100 with half width 150 gives 50.
            x = 0;
            arrowLeftMargin = 0;
            arrowRightMargin = coachmarkHalfWidth - rectCoachmarkCenterX;

        }

        /*
         * Condition to check if the coachmark's width is bigger than the
         * available width on the right side of the device
         */
        else if ((rectCoachmarkCenterX > coachmarkHalfWidth)
                && (coachmarkHalfWidth > rightSpace)) {

            // Pinned to the right edge using the half width doubled, which is one less than an odd
            // width. Screen 1080, width 301 and right space 100 give x = 780 and a left margin of
            // 50.
            x = screenWidth - (coachmarkHalfWidth * 2);
            arrowLeftMargin = coachmarkHalfWidth - rightSpace;
            arrowRightMargin = 0;

        } else {
            // When neither case fits, including exact ties, x stays at half the screen width and
            // the arrow has no margins.
            arrowLeftMargin = 0;
            arrowRightMargin = 0;
        }

        ((ViewGroup.MarginLayoutParams) mCoachmarkArrow_up.getLayoutParams())
                .setMargins(arrowLeftMargin, 0, arrowRightMargin, 0);
        ((ViewGroup.MarginLayoutParams) mCoachmarkArrow_down.getLayoutParams())
                .setMargins(arrowLeftMargin, 0, arrowRightMargin, 0);

        final int arrowHalfDimen = arrowDimen / 2;
        // By default the coachmark goes below the anchor, raised by half the arrow so the beak
        // overlaps the anchor's bottom. Bottom 400 with arrow 20 gives y = 390.
        int y = rectCoachmark.bottom - arrowHalfDimen;
        // Equal space places it below. Above, top 900, height 200 and arrow 20 give y = 710.
        if (rectCoachmark.top > screenHeight - rectCoachmark.bottom) {
            // More space above the anchor view: show the coachmark above it
            y = (rectCoachmark.top + arrowHalfDimen) - coachmarkHeight;
            mCoachmarkArrow_up.setVisibility(View.GONE);
            mCoachmarkArrow_down.setVisibility(View.VISIBLE);
        } else {
            mCoachmarkArrow_down.setVisibility(View.GONE);
            mCoachmarkArrow_up.setVisibility(View.VISIBLE);
        }

        /*
         * Showing the coachmark for the anchor view passed by the public API
         */
        mWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * A public API to set {@link OnClickListener} passed to the coachmark layout. This would be useful for the instances
     * where Accessibility of the coachmark is a need.
     *
     * @param onClickListener
     * 				OnClickListener implementation to be set for the current coachmark.
     */
    public void setOnClickListenerForAccessibility(OnClickListener onClickListener) {
    	// Replaces the listener set in the constructor, so clicks then no longer call
    	// onCoachmarkClicked or dismiss the coachmark.
    	this.mCoachmarkLayout.setOnClickListener(onClickListener);
    }

    /**
     * the click on Coachmark will dismiss the coachmark by default
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The hook runs before the window is dismissed.
        onCoachmarkClicked();
        dismissCoachmark();
    }

    /**
     * A method which will dismiss the coachmark.
     */
    public void dismissCoachmark() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    /**
     * @return true if the coachmark's window is visible and shown.
     */
    public boolean isShowing() {
        return (mWindow != null) ? mWindow.isShowing() : false;
    }

    /**
     * Called when the coachmark is clicked.
     */
    protected void onCoachmarkClicked() {
        /*
         * Do Nothing. To be implemented by consumers
         */
    }

    /**
     * Checked on every show. Subclasses may override this to hold the coachmark back.
     */
    protected boolean shouldShowCoachmark() {
        return true;
    }

    /**
     * A public API to set the coachmark is focusable or not
     *
     * @param b true if the coachmark should be focusable
     */
    public void setFocusable(boolean b) {
        mWindow.setFocusable(b);
    }

    /**
     * A public API to set the coachmark's touchability.
     *
     * @param t true if the coachmark should be touchable
     */
    public void setTouchable(boolean t) {
        mWindow.setTouchable(t);
    }

    /**
     * A public API to set the coachmark's view content description
     *
     * @param mDescrption
     *            string of the views content description
     */
    public void setContentDescripition(String mDescrption) {
        if (mCoachmarkLayout != null) {
            mCoachmarkLayout.setContentDescription(mDescrption);
        }
    }

    /**
     * Internally used enum to decide on the drawable colour
     */
    public static enum CoachMarkTheme {
        DEFAULT_THEME, DARK_THEME
    }

    /**
     * A method to set the Arrow indicator based upon the theme passed
     *
     * @param mCoachMarkTheme
     *            - An enum used to switch over
     */
    public void setIndicatorTheme(CoachMarkTheme mCoachMarkTheme) {

        // Only the up arrow takes the theme drawable; the down arrow keeps its image.
        int drawable = R.drawable.coachmark_arrow_indicator;
        switch (mCoachMarkTheme) {
        case DEFAULT_THEME:
            drawable = R.drawable.coachmark_arrow_indicator;
            break;
        case DARK_THEME:
            drawable = R.drawable.coachmark_arrow_indicator_dark;
            break;
        default:
            drawable = R.drawable.coachmark_arrow_indicator;
            break;
        }
        ((ImageView) mCoachmarkArrow_up).setImageResource(drawable);

    }

    /**
     * A public API to set the Custom image for the arrow up of the coachmark
     *
     * @param iconImage
     *            - custom Image to be set for the arrow
     *
     */
    public void setCoachMarkArrowUpImage(Drawable iconImage) {

        final ImageView mTempImageView = (ImageView) mCoachmarkArrow_up;

        // Wrap content lets the arrow take the custom drawable's own size.
        mTempImageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTempImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTempImageView.requestLayout();
        mTempImageView.setImageDrawable(iconImage);
    }

    /**
     * A public API to set the Custom image for the arrow down of the coachmark
     *
     * @param iconImage
     *            - custom Image to be set for the arrow
     *
     */
    public void setCoachMarkArrowDownImage(Drawable iconImage) {

        final ImageView mTempImageVie2 = (ImageView) mCoachmarkArrow_down;

        mTempImageVie2.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTempImageVie2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTempImageVie2.requestLayout();

        mTempImageVie2.setImageDrawable(iconImage);
    }
}
