/*
 * Shows a Spectrum coachmark: a popup window with a title, content, an optional step label and
 * buttons, placed beside an anchor view whose background is replaced by pulsing rings. The
 * constructors resolve theme values (popup background, two layouts, ring colors), inflate both
 * layouts and bind their child views. Callers then set texts, width, quiet variant and a position
 * before calling showCoachMark. That call builds the ring overlay, measures and sizes the popup
 * once, computes a window position from the anchor rectangle and the chosen side, and shows the
 * inner PopupWindow. dismissCoachMark puts back the saved anchor background, stops the rings and
 * closes that popup.
 */
package com.adobe.spectrum.spectrumcoachmark;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adobe.spectrum.R;
import com.adobe.spectrum.spectrumbutton.SpectrumButton;

/**
 * With this class a circular ringed coachmark can be created around a view.
 * Quiet or default rings are shown based on {@link SpectrumCoachMark#setQuietVariant(boolean)}.
 * <code>
 * SpectrumCoachMark coachMark = new SpectrumCoachMark(this, view, themeResourceId);
 * </code>
 */
public class SpectrumCoachMark extends PopupWindow {

    /**
     * Internal direction codes. setPosition maps the public enum to one of these six distinct
     * values, and getPopUpLocation switches on them to pick the popup corner.
     */
    private static final int sCoachMarkDirectionUpLeft = 0;
    private static final int sCoachMarkDirectionDownLeft = 1;
    private static final int sCoachMarkDirectionUpRight = 2;
    private static final int sCoachMarkDirectionDownRight = 3;
    private static final int sCoachMarkDirectionLeft = 4;
    private static final int sCoachMarkDirectionRight = 5;
    /**
     * Side chosen by selectPosition and read by showCoachMark and getPosition; it stays null until
     * a position is selected.
     */
    private SpectrumCoachMarkPosition mSelected;
    private final Context mContext;
    private TextView mTitleView;
    private TextView mTitleViewStep;
    private TextView mStepView;
    private TextView mContentView;
    private TextView mContentViewStep;
    private SpectrumButton mSecondaryButton;
    /**
     * The window that is actually shown and dismissed; the PopupWindow state this class inherits
     * is not used for display.
     */
    private PopupWindow mCoachMark;
    /**
     * Plain layout (title, content, primary button); setCoachMarkDimens picks it unless step or
     * secondary text is set.
     */
    private View mRootLayout;
    /**
     * Step layout, which also holds the step label and the secondary button.
     */
    private View mRootLayoutStep;
    private boolean mIsQuiet = false;
    private ColorStateList mLowContrastRingColor;
    private ColorStateList mDefaultRingColor;
    private ColorStateList mHighContrastRingColor;
    /**
     * Becomes true on the first showCoachMark, so texts and sizes are pushed into the views and
     * measured only once; setters called after that first show do not reach the views.
     */
    private boolean mIsSet = false;
    private int mPosition;
    /**
     * Empty strings mean the layout's own text is kept, because setCoachMarkComponentsText skips
     * empty values.
     */
    private String mTitle = "";
    private String mContent = "";
    private String mStep = "";
    private String mPrimaryText = "";
    private String mSecondaryText = "";
    /**
     * Requested popup width in pixels; the default 0 falls below the minimum, so calculateWidth
     * then uses the minimum width.
     */
    private int mCustomWidth;
    /**
     * The anchor's background as it was at construction, put back by dismissCoachMark after the
     * ring layers are removed.
     */
    private Drawable mAnchorViewDrawable;
    private int mMinimumWidth;
    private int mMaximumWidth;
    private boolean mIsPrimaryWidthSet = false;
    private boolean mIsSecondaryWidthSet = false;
    private final View mAnchorView;
    private SpectrumButton mPrimaryButton;
    private SpectrumButton mPrimaryButtonStep;
    private int mPrimaryButtonWidth;
    private int mSecondaryButtonWidth;
    private boolean mPickApplicationTheme = false;
    private View mLayoutToShow;
    private Drawable mBackgroundCoachmark;
    /**
     * Running sum of measured child heights, margins and padding. It is used only to lift the
     * popup above the anchor for the top positions.
     */
    private int mCoachMarkHeight;
    /**
     * The running ring animation, kept so it can be cancelled before a new one starts and on
     * dismiss.
     */
    private AnimatorSet mRingAnimator;

    /**
     * This constructor creates a new instance of Coachmark.
     *
     * @param context    context of an activity.
     * @param anchorView view where coachmark will be shown.
     * @param themeRes resource of Theme
     */

    public SpectrumCoachMark(Context context, View anchorView, int themeRes) {
        // Both fields are assigned before setCoachMarkTheme because init reads mContext and the
        // overlay code later reads mAnchorView.
        mAnchorView = anchorView;
        mContext = context;
        setCoachMarkTheme(context, anchorView, themeRes);
    }

    /**
     * This constructor creates a new instance of Coachmark.
     *
     * @param context context of an activity.
     * @param anchorView view where coachmark will be shown.
     * @param pickApplicationTheme whether to use the theme of the given context. If so then that theme will be used else the library theme will
     *                             be used.
     */
    public SpectrumCoachMark(Context context, View anchorView, boolean pickApplicationTheme) {
        mAnchorView = anchorView;
        mContext = context;
        // Must be set before setCoachMarkTheme, which checks it and then ignores the library theme
        // passed below.
        mPickApplicationTheme = pickApplicationTheme;
        setCoachMarkTheme(context, anchorView, R.style.Theme_Spectrum_Lightest);
    }

    /**
     * This constructor creates a new instance of Coachmark.
     *
     * @param context    context of an activity.
     * @param anchorView view where coachmark will be shown.
     */

    public SpectrumCoachMark(Context context, View anchorView) {
        // Passing false means the library theme Theme_Spectrum_Lightest is used.
        this(context, anchorView, false);
    }

    /**
     * Resolves styling against either a wrapper around the given theme or the caller's own context
     * theme, inflates both layouts with that styling, and then binds their views through init.
     */
    private void setCoachMarkTheme(Context context, View anchorView, int themeRes) {

        Context contextThemeWrapper = new ContextThemeWrapper(context, themeRes);
        // When true, every attribute below resolves against the caller's context theme instead of
        // the wrapper.
        if (mPickApplicationTheme == true) {
            contextThemeWrapper = context;
        }

        //Background from theme
        TypedArray array = contextThemeWrapper.obtainStyledAttributes(R.style.Spectrum_Coachmark,
                new int[]{android.R.attr.popupBackground});

        // getIndexCount counts only attributes that actually resolved, so the background is read
        // only when the theme defines popupBackground.
        if (array.getIndexCount() == 1) {
            mBackgroundCoachmark = array.getDrawable(0);
        }

        // Three attributes are requested, but only the two layout ids at indexes 0 and 1 are read
        // below.
        int[] attrs = new int[]{R.attr.adobe_spectrum_coachmark_layout, R.attr.adobe_spectrum_coachmark_layout_step,
                R.attr.adobe_spectrum_coachmark_indicator_color};

        TypedArray ta = contextThemeWrapper.obtainStyledAttributes(R.style.Spectrum_Coackmark_Default, attrs);

        int layoutres = 0;
        int layoutstepres = 0;
        // If nothing resolved, both ids stay 0 and the inflation below gets resource id 0.
        if (ta.getIndexCount() > 0) {
            layoutres = ta.getResourceId(0, 0);
            layoutstepres = ta.getResourceId(1, 0);
        }
        ta.recycle();

        // Order matters: index 0 is the default ring, 1 the high-contrast ring and 2 the
        // low-contrast ring, matching the reads below.
        int[] ringColor = new int[]{R.attr.adobe_spectrum_coachmark_indicator_color,
                R.attr.adobe_spectrum_coachmark_indicator_ring_high_contrast_color,
                R.attr.adobe_spectrum_coachmark_indicator_ring_low_contrast_color};

        TypedArray color = contextThemeWrapper
                .obtainStyledAttributes(R.style.Spectrum_Coackmark_Default, ringColor);

        // Colors are read only when at least two of the three attributes resolved; otherwise the
        // three ring color fields stay null.
        if (color.getIndexCount() > 1) {
            mDefaultRingColor = color.getColorStateList(0);
            mDefaultRingColor = color.getColorStateList(0);
            mHighContrastRingColor = color.getColorStateList(1);
            mHighContrastRingColor = color.getColorStateList(1);
            mLowContrastRingColor = color.getColorStateList(2);
            mLowContrastRingColor = color.getColorStateList(2);
        }

        // Captures the original background before setViewOverlay replaces it, so dismissCoachMark
        // can put it back.
        if (anchorView != null) {
            setAnchorBackground(anchorView.getBackground());
        } else {
            Log.d("anchor view", "Please pass the anchor view");
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cloning the inflater into the themed context makes the inflated layouts use the chosen
        // theme rather than the plain context.
        inflater = inflater.cloneInContext(contextThemeWrapper);
        // Both layouts are inflated without a parent and kept; setCoachMarkDimens later makes one
        // of them the popup content.
        mRootLayout = inflater.inflate(layoutres, null);
        mRootLayoutStep = inflater.inflate(layoutstepres, null);

        // init looks up views inside both inflated roots, so it has to run after the inflation
        // above.
        this.init();
    }

    /**
     * set the title of the coach mark popup.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * returns the title of the coach mark popup.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * set the content of the coach mark popup.
     */
    public void setContent(String content) {
        mContent = content;
    }

    /**
     * returns the content of the coach mark popup.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * set the step of the coach mark popup.
     */
    public void setStepText(String step) {
        mStep = step;
    }

    /**
     * returns the step of the coach mark popup.
     */
    public String getStepText() {
        return mStep;
    }

    /**
     * set the primary button text.
     */
    public void setPrimaryButtonText(String primaryButtonText) {
        mPrimaryText = primaryButtonText;
    }

    /**
     * returns the text of the primary button of the coach mark popup.
     */
    public String getPrimaryText() {
        return mPrimaryText;
    }

    /**
     * set the secondary button text.
     */
    public void setSecondaryButtonText(String secondaryButtonText) {
        mSecondaryText = secondaryButtonText;
    }

    /**
     * returns the text of the secondary button of the coach mark popup.
     */
    public String getSecondaryText() {
        return mSecondaryText;
    }

    /**
     * set the click listener on the primary button of the coach mark popup.
     */
    public void setPrimaryButtonClickListener(View.OnClickListener primaryOnClickListener) {
        // The same listener goes to the primary button of both layouts, so it fires whichever
        // layout ends up shown.
        if (primaryOnClickListener != null && mPrimaryButton != null || primaryOnClickListener != null && mPrimaryButtonStep != null) {
            mPrimaryButtonStep.setOnClickListener(primaryOnClickListener);
            mPrimaryButton.setOnClickListener(primaryOnClickListener);
        }
    }

    /**
     * set the click listener on the secondary button of the coach mark popup.
     */
    public void setSecondaryButtonClickListener(View.OnClickListener secondaryOnClickListener) {
        // Only the step layout has a secondary button, so this listener matters only when that
        // layout is shown.
        if (secondaryOnClickListener != null && mSecondaryButton != null) {
            mSecondaryButton.setOnClickListener(secondaryOnClickListener);
        }
    }

    /**
     * Reads the width limits, binds views by id in both layouts (the same ids under different
     * roots) and creates the inner popup window.
     */
    private void init() {
        //set Coach Mark content view
        mMinimumWidth = (int) mContext.getResources().getDimension(R.dimen.spectrum_coachmark_dimensions_min_width);
        mMaximumWidth = (int) mContext.getResources().getDimension(R.dimen.spectrum_coachmark_dimensions_max_width);

        mTitleView = mRootLayout.findViewById(R.id.titleText);
        mContentView = mRootLayout.findViewById(R.id.contentText);
        mPrimaryButton = mRootLayout.findViewById(R.id.primaryButton);

        mTitleViewStep = mRootLayoutStep.findViewById(R.id.titleText);
        mStepView = mRootLayoutStep.findViewById(R.id.stepText);
        mContentViewStep = mRootLayoutStep.findViewById(R.id.contentText);
        mPrimaryButtonStep = mRootLayoutStep.findViewById(R.id.primaryButton);
        mSecondaryButton = mRootLayoutStep.findViewById(R.id.secondaryButton);

        //create coach mark window
        mCoachMark = new PopupWindow(mContext, null, 0, R.style.Spectrum_Coachmark);
        //set coachmark background
        if (mBackgroundCoachmark != null) {
            // The style's own background is replaced only when the theme supplied a
            // popupBackground.
            mCoachMark.setBackgroundDrawable(mBackgroundCoachmark);
        }
    }

    /**
     * set quiet variant view for coachmark true or false.
     */
    public void setQuietVariant(boolean isQuietVariant) {
        // Read only by setViewOverlay, which runs when showCoachMark finds the popup not showing,
        // so the change shows on the next such call.
        mIsQuiet = isQuietVariant;
    }

    /**
     * returns the status of quiet variant for coachmark.
     */
    public boolean getQuietVariant() {
        return mIsQuiet;
    }

    /**
     * set the width of primary button of the coach mark popup in pixels.
     */
    public void setPrimaryButtonWidth(int primaryButtonWidth) {
        mPrimaryButtonWidth = primaryButtonWidth;
        mIsPrimaryWidthSet = true;
    }

    /**
     * set the width of secondary button of the coach mark popup in pixels.
     */
    public void setSecondaryButtonWidth(int secondaryButtonWidth) {
        mSecondaryButtonWidth = secondaryButtonWidth;
        mIsSecondaryWidthSet = true;
    }

    private int getPrimaryButtonWidth() {
        return mPrimaryButtonWidth;
    }

    private int getSecondaryButtonWidth() {
        return mSecondaryButtonWidth;
    }

    /**
     * Builds the anchor's new background: three ring drawables tinted from the theme colors,
     * layered over the original background, each pulsing in alpha with a staggered start.
     */
    private void setViewOverlay() {
        Drawable Circle[] = new Drawable[3];
        Drawable gradientCircle[] = new Drawable[3];
        ObjectAnimator innerCircleAnimator[] = new ObjectAnimator[3];
        ObjectAnimator gradientCircleAnimator[] = new ObjectAnimator[3];

        //set shadow drawable
        if (getQuietVariant()) {
            Circle[0] = mContext.getResources().getDrawable(R.drawable.spectrum_coachmark_quiet_circle);
            Circle[1] = mContext.getResources().getDrawable(R.drawable.spectrum_coachmark_quiet_circle_middle);
            Circle[2] = mContext.getResources().getDrawable(R.drawable.spectrum_coachmark_quiet_circle_end);
            // gradientCircle[2] is the very same drawable object as Circle[0], so that ring sits
            // in the layer list twice and two animators drive its alpha.
            gradientCircle[2] = Circle[0];
        } else {
            Circle[0] = mContext.getResources().getDrawable(R.drawable.spectrum_coachmark_circle);
            Circle[1] = mContext.getResources().getDrawable(R.drawable.spectrum_coachmark_circle_middle);
            Circle[2] = mContext.getResources().getDrawable(R.drawable.spectrum_coachmark_circle_end);
            gradientCircle[2] = Circle[0];
        }

        // Inner ring gets the low-contrast color, middle ring the default color and the end ring
        // the high-contrast color.
        setStrokeColor(Circle[0], mLowContrastRingColor);
        setStrokeColor(Circle[1], mDefaultRingColor);
        setStrokeColor(Circle[2], mHighContrastRingColor);
        setStrokeColor(gradientCircle[2], mLowContrastRingColor);

        // Only slot 2 of gradientCircle holds a drawable; slots 0 and 1 are passed to the animator
        // setup as null.
        gradientCircle[0] = null;
        gradientCircle[1] = null;

        //Set transparent shape which is to be shown at the center : Height and width are at least the outer ring diameter
        ShapeDrawable transDrawable = new ShapeDrawable(new RectShape());
        transDrawable.setIntrinsicHeight(Math.max(mAnchorView.getHeight(), (int) mContext.getResources().
                getDimension(R.dimen.spectrum_coachmark_dimensions_indicator_ring_diameter_end)));
        transDrawable.setIntrinsicWidth(Math.max(mAnchorView.getWidth(), (int) mContext.getResources().
                getDimension(R.dimen.spectrum_coachmark_dimensions_indicator_ring_diameter_end)));
        transDrawable.getPaint().setColor(Color.TRANSPARENT);

        //set animator for circle fade
        setAnimatorProperties(innerCircleAnimator, Circle);
        setAnimatorProperties(gradientCircleAnimator, gradientCircle);

        // Cancels the previous infinite animation so repeated overlays do not stack running
        // animators.
        if (mRingAnimator != null) {
            mRingAnimator.cancel();
        }
        AnimatorSet animSet = new AnimatorSet();
        mRingAnimator = animSet;
        // All six start together. The set's 500 ms duration applies to every child, so each ring
        // fades for 500 ms and back, and the per-animator start delays stagger the pulses.
        animSet.playTogether(innerCircleAnimator[0], innerCircleAnimator[1],
                innerCircleAnimator[2], gradientCircleAnimator[0],
                gradientCircleAnimator[1], gradientCircleAnimator[2]);
        animSet.setDuration(500);
        animSet.start();

        //anchor view as drawable
        LayerDrawable layerDrawable;
        // A background that is present stays as the bottom layer. The layout params are pinned to
        // the measured size so the larger layered background does not enlarge the anchor.
        if (mAnchorView.getBackground() != null) {
            Drawable[] layers = {mAnchorView.getBackground(), transDrawable, Circle[2], gradientCircle[2], Circle[1], Circle[0]};
            layerDrawable = new LayerDrawable(layers);
            mAnchorView.getLayoutParams().height = mAnchorView.getMeasuredHeight();
            mAnchorView.getLayoutParams().width = mAnchorView.getMeasuredWidth();
        } else {
            // With no original background, only the rings are layered and the anchor keeps
            // whatever size it had. In both lists the last layer, Circle[0], is drawn on top.
            Drawable[] layers = {Circle[2], gradientCircle[2], Circle[1], Circle[0]};
            layerDrawable = new LayerDrawable(layers);
        }
        mAnchorView.setBackground(layerDrawable);
    }

    /**
     * Sets the ring border width from the theme dimension and the list's default color, so view
     * states are ignored. Only LayerDrawables whose first layer is a GradientDrawable are changed,
     * and the cast below requires that layer type.
     */
    private void setStrokeColor(Drawable drawable, ColorStateList mColorStateList) {
        if (drawable != null) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                GradientDrawable gradDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                if (gradDrawable != null) {
                    gradDrawable.setStroke((int) mContext.getResources().
                            getDimension(R.dimen.spectrum_coachmark_dimensions_indicator_ring_border_size), mColorStateList.getDefaultColor());
                }
            }
        }
    }

    /**
     * A single alpha value of 1 makes each animator run from the drawable's current alpha down to
     * 1, then reverse forever with a linear pace. The start delays only stagger the first cycle.
     */
    private void setAnimatorProperties(ObjectAnimator[] objectAnimators, Drawable[] drawables) {
        if (objectAnimators != null && drawables != null) {
            objectAnimators[0] = ObjectAnimator.ofPropertyValuesHolder(drawables[0],
                    PropertyValuesHolder.ofInt("alpha", 1));
            objectAnimators[1] = ObjectAnimator.ofPropertyValuesHolder(drawables[1],
                    PropertyValuesHolder.ofInt("alpha", 1));
            objectAnimators[2] = ObjectAnimator.ofPropertyValuesHolder(drawables[2],
                    PropertyValuesHolder.ofInt("alpha", 1));
            objectAnimators[0].setTarget(drawables[0]);
            objectAnimators[1].setTarget(drawables[1]);
            objectAnimators[2].setTarget(drawables[2]);
            objectAnimators[0].setStartDelay(330);
            objectAnimators[1].setStartDelay(660);
            objectAnimators[2].setStartDelay(1000);
            objectAnimators[0].setRepeatMode(ValueAnimator.REVERSE);
            objectAnimators[1].setRepeatMode(ValueAnimator.REVERSE);
            objectAnimators[2].setRepeatMode(ValueAnimator.REVERSE);
            objectAnimators[0].setInterpolator(new LinearInterpolator());
            objectAnimators[1].setInterpolator(new LinearInterpolator());
            objectAnimators[2].setInterpolator(new LinearInterpolator());
            objectAnimators[0].setRepeatCount(ValueAnimator.INFINITE);
            objectAnimators[1].setRepeatCount(ValueAnimator.INFINITE);
            objectAnimators[2].setRepeatCount(ValueAnimator.INFINITE);
        }
    }

    private void setAnchorBackground(Drawable background) {
        mAnchorViewDrawable = background;
    }

    private Drawable getAnchorViewDrawable() {
        return mAnchorViewDrawable;
    }

    //dismiss coachmark and restore the anchor view background
    public void dismissCoachMark() {
        // The background is cleared first, so an anchor that had no background ends with none
        // instead of keeping the ring layers.
        mAnchorView.setBackground(null);
        if (getAnchorViewDrawable() != null) {
            mAnchorView.setBackground(getAnchorViewDrawable());
        }
        // The ring animation repeats infinitely, so it has to be cancelled here or it keeps
        // running after the popup closes.
        if (mRingAnimator != null) {
            mRingAnimator.cancel();
            mRingAnimator = null;
        }
        mCoachMark.dismiss();
    }

    /**
     * Stores the side, maps it to a direction code and returns it. A switch on a null enum throws,
     * so a position must be selected before showCoachMark.
     */
    private int setPosition(SpectrumCoachMarkPosition selectedPosition) {
        mSelected = selectedPosition;
        switch (selectedPosition) {
            case LEFT:
                mPosition = sCoachMarkDirectionLeft;
                break;
            case RIGHT:
                mPosition = sCoachMarkDirectionRight;
                break;
            case TOPLEFT:
                mPosition = sCoachMarkDirectionUpLeft;
                break;
            case BOTTOMLEFT:
                mPosition = sCoachMarkDirectionDownLeft;
                break;
            case TOPRIGHT:
                mPosition = sCoachMarkDirectionUpRight;
                break;
            case BOTTOMRIGHT:
                mPosition = sCoachMarkDirectionDownRight;
                break;

        }
        return mPosition;
    }

    /**
     * Only stores the side; the mapping to a direction code happens when showCoachMark calls
     * setPosition.
     */
    public void selectPosition(SpectrumCoachMarkPosition selectedPosition) {
        mSelected = selectedPosition;
    }

    //show coach mark view ring overlay
    public void showCoachMark() {
        int[] PopUpLocation = new int[2];
        // The ring overlay is rebuilt only while the popup is not showing, which also restarts the
        // ring animation.
        if (!mCoachMark.isShowing()) {
            setViewOverlay();
        }

        // Texts and sizes are applied on the first show only.
        if (!mIsSet) {
            setCoachMarkDimens();
        }

        View mLayout = this.getLayoutToShow();

        // Gap between anchor and popup, added in the direction away from the anchor for the chosen
        // side.
        int layoutRadius = (int) mContext.getResources()
                .getDimension(R.dimen.spectrum_coachmark_dimensions_indicator_gap);

        // Disabling clipping lets the popup extend past the screen edge, for example to a negative
        // y when the anchor is near the top.
        mCoachMark.setClippingEnabled(false);
        mCoachMark.setOutsideTouchable(false);

        mPosition = this.setPosition(mSelected);

        //anchor view rect
        int[] location = new int[2];
        // Anchor bounds in window coordinates. These are the same coordinates showAtLocation takes
        // with NO_GRAVITY.
        mAnchorView.getLocationInWindow(location);
        Rect mAnchorRect = new Rect(location[0], location[1], location[0] + mAnchorView.getWidth(),
                location[1] + mAnchorView.getHeight());

        // Worked example: anchor at (100,300) sized 48x48, popup 280 wide, height estimate 200,
        // gap 16. TOPLEFT gives (100,100), which is then shown at (100,84). LEFT gives (-180,300),
        // which is shown at (-196,300).
        getPopUpLocation(mAnchorRect, PopUpLocation, mPosition);

        if (mSelected == SpectrumCoachMarkPosition.LEFT) {
            mCoachMark.showAtLocation(mLayout, Gravity.NO_GRAVITY, PopUpLocation[0] - (layoutRadius),
                    PopUpLocation[1]);
        } else if (mSelected == SpectrumCoachMarkPosition.RIGHT) {
            mCoachMark.showAtLocation(mLayout, Gravity.NO_GRAVITY, PopUpLocation[0] + (layoutRadius),
                    PopUpLocation[1]);
        } else if (mSelected == SpectrumCoachMarkPosition.TOPLEFT
                || mSelected == SpectrumCoachMarkPosition.TOPRIGHT) {
            mCoachMark.showAtLocation(mLayout, Gravity.NO_GRAVITY, PopUpLocation[0],
                    PopUpLocation[1] - (layoutRadius));
        } else if (mSelected == SpectrumCoachMarkPosition.BOTTOMLEFT
                || mSelected == SpectrumCoachMarkPosition.BOTTOMRIGHT) {
            mCoachMark.showAtLocation(mLayout, Gravity.NO_GRAVITY, PopUpLocation[0],
                    PopUpLocation[1] + (layoutRadius));
        }
    }

    /**
     * Copies non-empty texts into both layouts and measures the step view and buttons. Empty
     * strings leave the inflated defaults in place.
     */
    private void setCoachMarkComponentsText() {

        if (!getTitle().isEmpty()) {
            mTitleView.setText(getTitle());
            mTitleViewStep.setText(getTitle());
        }

        if (!getContent().isEmpty()) {
            mContentView.setText(getContent());
            mContentViewStep.setText(getContent());

        }

        if (!getStepText().isEmpty()) {
            mStepView.setText(getStepText());
            mStepView.setTextAppearance(R.style.Spectrum_CoachMark_StepView);
            // measure(0,0) uses unspecified specs, so the step view takes its natural width, which
            // setCoachMarkDimens uses to narrow the title.
            mStepView.measure(0, 0);

        }

        if (!getPrimaryText().isEmpty()) {
            mPrimaryButton.setText(getPrimaryText());
            mPrimaryButtonStep.setText(getPrimaryText());
            mPrimaryButton.measure(0, 0);
            // Only the primary button's height goes into the height estimate; the secondary button
            // is measured but not added.
            mCoachMarkHeight += mPrimaryButton.getMeasuredHeight();
        }

        if (!getSecondaryText().isEmpty()) {
            mSecondaryButton.setText(getSecondaryText());
            mSecondaryButton.measure(0, 0);
        }
    }

    /**
     * Chooses the layout, sizes the popup and sums the height estimate. It runs once, because
     * mIsSet is set at its start.
     */
    private void setCoachMarkDimens() {
        View mLayout = mRootLayout;
        mIsSet = true;
        setCoachMarkComponentsText();
        // Any step text or secondary text selects the step layout, since only that layout has
        // views for them.
        if (!getStepText().isEmpty() || !getSecondaryText().isEmpty()) {
            mLayout = mRootLayoutStep;
        }
        calculateWidth();
        // Content width is the popup width minus horizontal padding on both sides. For example,
        // 280 px with 24 px padding gives 232 px.
        int contentWidth = mCoachMark.getWidth() - (int) mContext.getResources().
                getDimension(R.dimen.spectrum_coachmark_dimensions_padding_x) * 2;
        // The height estimate always measures the plain layout's content and title views, even
        // when the step layout is shown.
        mContentView.setWidth(contentWidth);
        mContentView.measure(0, 0);
        mCoachMarkHeight += mContentView.getMeasuredHeight();

        if (mLayout.equals(mRootLayout)) {
            mTitleView.setWidth(contentWidth);
            mTitleView.measure(0, 0);
            mCoachMarkHeight += mTitleView.getMeasuredHeight();
        } else {
            // The title shares its row with the step label, so it is narrowed by the label width
            // plus its margin. With no step text the label was not measured here and its measured
            // width is 0.
            int lMargin = mStepView.getMeasuredWidth() + (int) mContext.getResources().
                    getDimension(R.dimen.spectrum_coachmark_dimensions_step_margin_left);
            mTitleView.setWidth(contentWidth - lMargin);
            mTitleView.measure(0, 0);
            mCoachMarkHeight += mTitleView.getMeasuredHeight();
        }

        mCoachMark.setContentView(mLayout);
        // Adds the fixed margins and twice padding_x to the measured heights. For example, title
        // 40, content 60, button 32, margins 8 and 16 and padding 24 give an estimate of 204.
        mCoachMarkHeight += (int) mContext.getResources().
                getDimension(R.dimen.spectrum_coachmark_dimensions_title_margin_bottom);
        mCoachMarkHeight += (int) mContext.getResources().
                getDimension(R.dimen.spectrum_coachmark_dimensions_content_margin_bottom);
        mCoachMarkHeight += (int) mContext.getResources().
                getDimension(R.dimen.spectrum_coachmark_dimensions_padding_x) * 2;

        this.setLayoutToShow(mLayout);
    }

    private void setLayoutToShow(View layoutToShow) {
        mLayoutToShow = layoutToShow;
    }

    private View getLayoutToShow() {
        return mLayoutToShow;
    }

    /**
     * Clamps the requested width to the minimum and maximum dimensions. An unset width of 0 gives
     * the minimum, and 1000 with a maximum of 400 gives 400.
     */
    private void calculateWidth() {
        if (getCoachMarkWidth() < mMinimumWidth) {
            mCoachMark.setWidth(mMinimumWidth);
        } else {
            mCoachMark.setWidth(Math.min(getCoachMarkWidth(), mMaximumWidth));
        }
    }

    public SpectrumCoachMarkPosition getPosition() {
        return mSelected;
    }

    /**
     * Pixels; it must be set before the first showCoachMark, because the width is applied only
     * once.
     */
    public void setCoachMarkWidth(int coachMarkWidth) {
        mCustomWidth = coachMarkWidth;
    }

    public int getCoachMarkWidth() {
        return mCustomWidth;
    }

    /**
     * Writes the popup's top-left corner into PopUpLocation. Left puts the popup's right edge at
     * the anchor's left, the right variants align right edges, and the top variants put the
     * estimated bottom at the anchor top. Any other code leaves the array untouched.
     */
    private void getPopUpLocation(Rect anchorRect, int[] PopUpLocation, Integer val) {
        switch (val) {
            case sCoachMarkDirectionLeft:
                PopUpLocation[0] = anchorRect.left - mCoachMark.getWidth();
                PopUpLocation[1] = anchorRect.top;
                break;
            case sCoachMarkDirectionRight:
                PopUpLocation[0] = anchorRect.right;
                PopUpLocation[1] = anchorRect.top;
                break;
            case sCoachMarkDirectionUpLeft:
                PopUpLocation[0] = anchorRect.left;
                PopUpLocation[1] = anchorRect.top - mCoachMarkHeight;
                break;
            case sCoachMarkDirectionUpRight:
                PopUpLocation[0] = anchorRect.right - mCoachMark.getWidth();
                PopUpLocation[1] = anchorRect.top - mCoachMarkHeight;
                break;
            case sCoachMarkDirectionDownLeft:
                PopUpLocation[0] = anchorRect.left;
                PopUpLocation[1] = anchorRect.bottom;
                break;
            case sCoachMarkDirectionDownRight:
                PopUpLocation[0] = anchorRect.right - mCoachMark.getWidth();
                PopUpLocation[1] = anchorRect.bottom;
                break;
        }
    }
}
