/*
 * A dialog fragment that shows a title, scrollable content and optional buttons, with texts,
 * listeners, style and theme stored by setters before it is shown. onCreateView reads the layout
 * ids and fonts from the style in mStyle, inflates both a horizontal and a vertical layout and
 * fills both the same way. It then adds up the measured button widths and returns the vertical
 * layout when they exceed windowWidth, recording that choice in flag. onViewCreated uses flag to
 * put an optional custom view into the chosen layout, and onStart sizes the window to windowWidth.
 * Setters must be called before the fragment creates its view, because onCreateView reads the
 * values only there.
 */
package com.adobe.spectrum.spectrumdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import com.adobe.spectrum.R;
import com.adobe.spectrum.spectrumbutton.SpectrumButton;

/**
 * Dialog with a title, content and up to three buttons; switches to a vertical
 * layout when the buttons don't fit horizontally.
 */

public class SpectrumDialog extends DialogFragment {
    SpectrumButton primaryButtonVertical;
    SpectrumButton secondaryButtonVertical;
    SpectrumButton tertiaryButtonVertical;
    TextView contentView;
    TextView contentViewVertical;
    TextView titleView;
    TextView titleViewVertical;
    SpectrumButton primaryButton;
    SpectrumButton secondaryButton;
    SpectrumButton tertiaryButton;
    /**
     * Both trees are inflated on every onCreateView; only the one picked by the width check is
     * returned and shown.
     */
    View view;
    View viewVertical;
    private String mTitle;
    private String mContent;
    private DismissListener mOnDismissListener;
    private String mPrimaryText;
    private String mSecondaryText;
    private String mTertiaryText;
    private View.OnClickListener mListenerPrimary;
    private View.OnClickListener mListenerSecondary;
    private View.OnClickListener mListenerTertiary;
    private int mLayout;
    private int mLayoutVertical;
    private Typeface mContentFont;
    private Typeface mTitleFont;
    private int mMeasuredHeight;
    /**
     * Button widths feed the fit check; secondary and tertiary start at 0 and are measured only
     * when their text is non-empty.
     */
    private int mPrimaryButtonWidth;
    private int mSecondaryButtonWidth = 0;
    private int mTertiaryButtonWidth = 0;
    private boolean mHideButtonInCustomView = false;
    private RelativeLayout containerView;
    private RelativeLayout containerViewVertical;
    private View customView;
    View viewDialog = null;
    /**
     * Width in pixels computed in onCreateView as the smaller of a screen fraction and a maximum
     * dimension; onStart applies it as the window width.
     */
    float windowWidth;
    //Dialog parameters
    private boolean mCancelable = false;
    /**
     * Applied in onStart only when true; false leaves the dialog's own setting untouched.
     */
    private boolean mCanceledOnTouchOutside = false;
    private boolean mPickApplicationTheme = false;
    /**
     * Style resource from which onCreateView reads the layout ids and fonts; it is also compared
     * against the error style to pick the title appearance and to hide the warning image.
     */
    private int mStyle = R.style.Spectrum_Dialog_Confirmation;
    /**
     * True when onCreateView returned the vertical tree, so setCustomLayout edits viewVertical
     * instead of view.
     */
    private boolean flag = false;
    /**
     * Set by setCustomView; makes onViewCreated call setCustomLayout.
     */
    private boolean mCallCustomLayoutAPI = false;
    /**
     * Used to theme the inflater only when mPickApplicationTheme is false.
     */
    private int mTheme = R.style.Theme_Spectrum_Lightest;

    /**
     * Texts start empty, so onCreateView hides the secondary and tertiary buttons until texts are
     * set.
     */
    public SpectrumDialog(int theme) {
        mTitle = "";
        mContent = "";
        mPrimaryText = "";
        mSecondaryText = "";
        mTertiaryText = "";
        mTheme = theme;
    }

    /**
     * When pickApplicationTheme is true the inflater uses the fragment's context instead of
     * mTheme, so the default theme field is ignored.
     */
    public SpectrumDialog(boolean pickApplicationTheme) {
        mTitle = "";
        mContent = "";
        mPrimaryText = "";
        mSecondaryText = "";
        mTertiaryText = "";
        mPickApplicationTheme = pickApplicationTheme;
    }

    /**
     * Equivalent to not picking the application theme, so mTheme keeps its default.
     */
    public SpectrumDialog() {
        this(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so the values stored by the setters
        // are still present when the view is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);

        // The order matters: indexes 0 to 3 here are the indexes read by the getResourceId calls
        // below.
        int attributeArray[] = new int[]{R.attr.spectrum_dialog_content, R.attr.spectrum_dialog_vertical, android.R.attr.fontFamily, R.attr.spectrum_dialog_titleTextStyle};

        if(getActivity()!= null) {
            // Attributes are read from the style resource mStyle, not from the current theme.
            TypedArray typedAttributeArray = getActivity().getApplicationContext().obtainStyledAttributes(mStyle, attributeArray);

            // If the style defines none of these attributes, mLayout and mLayoutVertical keep
            // their earlier values.
            if (typedAttributeArray.getIndexCount() > 0) {
                mLayout = typedAttributeArray.getResourceId(0, 0);
                mLayoutVertical = typedAttributeArray.getResourceId(1, 0);
                // Fonts are loaded only above API 21; on older versions mContentFont and
                // mTitleFont stay null.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    mContentFont = ResourcesCompat.getFont(getActivity(), typedAttributeArray.getResourceId(2, -1));
                    mTitleFont = ResourcesCompat.getFont(getActivity(), typedAttributeArray.getResourceId(3, -1));
                }
            }

            // The TypedArray is recycled once all four values have been read.
            typedAttributeArray.recycle();

            if(!mPickApplicationTheme)
                inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), mTheme));
            else
                inflater = inflater.cloneInContext(getContext());

            // attachToRoot is false because the DialogFragment attaches the returned view itself.
            view = inflater.inflate(mLayout, container, false);
            viewVertical = inflater.inflate(mLayoutVertical, container, false);

            titleView = view.findViewById(R.id.titleText);
            titleViewVertical = viewVertical.findViewById(R.id.titleText);
            contentView = view.findViewById(R.id.contentText);
            contentViewVertical = viewVertical.findViewById(R.id.contentText);

            secondaryButton = view.findViewById(R.id.secondaryButton);
            secondaryButtonVertical = viewVertical.findViewById(R.id.secondaryButton);
            primaryButton = view.findViewById(R.id.primaryButton);
            primaryButtonVertical = viewVertical.findViewById(R.id.primaryButton);
            tertiaryButton = view.findViewById(R.id.tertiaryButton);
            tertiaryButtonVertical = viewVertical.findViewById(R.id.tertiaryButton);

            // Only the horizontal title receives a text appearance; the error style selects the
            // error title appearance.
            if(getType() == R.style.Spectrum_Dialog_Error)
                TextViewCompat.setTextAppearance(titleView, R.style.Spectrum_DialogTitle_Error);
            else
                TextViewCompat.setTextAppearance(titleView, R.style.Spectrum_DialogTitle);
            TextViewCompat.setTextAppearance(contentView, R.style.Spectrum_DialogText);
            TextViewCompat.setTextAppearance(contentViewVertical, R.style.Spectrum_DialogText);

            // Typefaces are set after the text appearances, which can apply their own font, so
            // these calls take precedence.
            titleView.setTypeface(mTitleFont);
            titleViewVertical.setTypeface(mTitleFont);
            contentView.setTypeface(mContentFont);
            contentViewVertical.setTypeface(mContentFont);

            // Measured with unbounded width and height before any text is set; mMeasuredHeight is
            // read from this pass.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));

            // With a base of 1 the fraction comes back as a plain ratio. Example: a 1080 px wide
            // screen and a ratio of 0.8 give 864 px, and a maximum width of 1000 px leaves
            // windowWidth at 864.
            float widthRatio = getActivity().getApplicationContext().getResources().getFraction(R.fraction.spectrum_dialog_default_dimensions_width, 1, 1);
            WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            windowWidth =
                Math.min(metrics.widthPixels * widthRatio,
                    getActivity().getApplicationContext().getResources().getDimension(R.dimen.spectrum_dialog_default_dimensions_max_width));
            //set texts
            titleView.setText(getTitleView());
            titleViewVertical.setText(getTitleView());
            contentView.setText(getContent());
            contentViewVertical.setText(getContent());
            // Gives the content its own scrolling, so long text scrolls inside the TextView.
            contentView.setMovementMethod(new ScrollingMovementMethod());
            contentViewVertical.setMovementMethod(new ScrollingMovementMethod());
            primaryButton.setText(getPrimaryText());
            primaryButtonVertical.setText(getPrimaryText());
            // The listener is null if none was ever set; the setters ignore null, so once a
            // listener is set it cannot be cleared.
            primaryButton.setOnClickListener(mListenerPrimary);
            primaryButtonVertical.setOnClickListener(mListenerPrimary);

            mMeasuredHeight = view.getMeasuredHeight();
            // MeasureSpec.UNSPECIFIED is 0, so it works here as a spec of size 0 in unspecified
            // mode and yields the button's natural width.
            primaryButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mPrimaryButtonWidth = primaryButton.getMeasuredWidth();

            boolean isSecondaryButtonEnabled = false;
            // Although either button passes this check, the body calls methods on both, so both
            // layouts must contain the id.
            if ((secondaryButton != null) || (secondaryButtonVertical != null)) {
                // Hide if there is no text
                if (!getSecondaryText().isEmpty()) {
                    isSecondaryButtonEnabled = true;
                    secondaryButton.setVisibility(View.VISIBLE);
                    secondaryButtonVertical.setVisibility(View.VISIBLE);
                } else {
                    secondaryButton.setVisibility(View.GONE);
                    secondaryButtonVertical.setVisibility(View.GONE);
                }

                secondaryButton.setText(getSecondaryText());
                if(isSecondaryButtonEnabled) {
                    // Measured only when visible, so an empty secondary button adds nothing to
                    // totalWidth.
                    secondaryButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    mSecondaryButtonWidth = secondaryButton.getMeasuredWidth();
                }
                secondaryButtonVertical.setText(getSecondaryText());

                secondaryButton.setOnClickListener(mListenerSecondary);
                secondaryButtonVertical.setOnClickListener(mListenerSecondary);
            }

            boolean isTertiaryButtonEnabled = false;
            if ((tertiaryButton != null) || (tertiaryButtonVertical != null)) {
                // Same rule as the secondary button: empty text hides it in both trees and skips
                // its measurement.
                if (!getTertiaryText().isEmpty()) {
                    isTertiaryButtonEnabled = true;
                    tertiaryButton.setVisibility(View.VISIBLE);
                    tertiaryButtonVertical.setVisibility(View.VISIBLE);
                } else {
                    tertiaryButton.setVisibility(View.GONE);
                    tertiaryButtonVertical.setVisibility(View.GONE);
                }

                tertiaryButton.setText(getTertiaryText());
                if(isTertiaryButtonEnabled) {
                    tertiaryButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    mTertiaryButtonWidth = tertiaryButton.getMeasuredWidth();
                }
                tertiaryButtonVertical.setText(getTertiaryText());

                tertiaryButton.setOnClickListener(mListenerTertiary);
                tertiaryButtonVertical.setOnClickListener(mListenerTertiary);
            }

            // The icon margin dimension is counted twice in the total, once for each side of the
            // button row.
            int warningImageWidth = (int) getActivity().getApplicationContext().getResources().getDimension(R.dimen.spectrum_dialog_default_dimensions_icon_margin_left);
            int gap = (int) getActivity().getApplicationContext().getResources().getDimension(R.dimen.spectrum_dialog_default_dimensions_button_gap);
            int btnContainerWidth = 0;

            // One gap is added for each extra visible button next to the primary one.
            if(isSecondaryButtonEnabled){ btnContainerWidth += gap; }
            if(isTertiaryButtonEnabled){ btnContainerWidth += gap; }

            // Example: primary 200, secondary 180, no tertiary, margin 48 and gap 16 give
            // 200+180+0+96+16 = 492; with windowWidth 450 the vertical layout is chosen.
            int totalWidth = mPrimaryButtonWidth + mSecondaryButtonWidth + mTertiaryButtonWidth + warningImageWidth*2 + btnContainerWidth;
            //Check if horizontal orientation will fit on screen
            if(totalWidth > windowWidth) {
                flag = true;
                return viewVertical;
            } else {
                flag = false;
                return view;
            }
        }
        // Without an attached activity no layout is built and the fragment has no view.
        return null;
    }

     @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRetainInstance(true);

        // Runs after onCreateView has set flag, so the custom view goes into the tree that is
        // actually shown.
        if(mCallCustomLayoutAPI) {
            setCustomLayout();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            // A transparent window background leaves the inflated layout's own background as the
            // only one drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        getDialog().setCancelable(mCancelable);
        // Only a true value is pushed to the dialog.
        if(mCanceledOnTouchOutside)
            getDialog().setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        // Exposed through getViewDialog; it stays null until the dialog has started.
        viewDialog = getDialog().getWindow().findViewById(R.id.dialogLayout);

        final Dialog dialog = getDialog();
        // Keeps the decor view's current height and replaces only the width with windowWidth.
        int height = dialog.getWindow().getDecorView().getLayoutParams().height;
        dialog.getWindow().setLayout((int)windowWidth,height);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Detaching the custom view from its container lets setCustomLayout add it again to a
        // newly inflated tree; a view can have only one parent.
        if (containerView != null) {
            containerView.removeAllViews();
        }

        if (containerViewVertical != null) {
            containerViewVertical.removeAllViews();
        }

        // Clearing the dismiss message while the instance is retained keeps the teardown of the
        // view from delivering a dismiss.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The caller's listener runs after DialogFragment's own dismissal handling.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Stored as well, because onStart applies mCancelable to the dialog again.
        mCancelable = cancelable;
        super.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        // Only stored here; onStart applies it.
        mCanceledOnTouchOutside = cancel;
    }

    /**
     * Takes a style resource; it has to be set before the view is created, since onCreateView
     * reads it only there.
     */
    public void setType(int style) {
        mStyle = style;
    }

    public int getType() {
        return mStyle;
    }

    /**
     * Reports fragment visibility through isVisible.
     */
    public boolean isShowing() {
        return isVisible();
    }

    /**
     * Sets the title view for dialog
     * @param title the title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContent(String s) {
        mContent = s;
    }

    /**
     * Returns the stored title string, not a view.
     */
    public String getTitleView() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public void setDismissListener(DismissListener aVal) {
        mOnDismissListener = aVal;
    }

    /**
     * Holds the view with id dialogLayout, found in onStart.
     */
    public View getViewDialog() {
        return viewDialog;
    }

    /**
     * Sets the custom layout
     * @param customView layout to add
     */
    public void setCustomView(View customView) {
        // The view is only stored here; onViewCreated adds it to the container of the chosen
        // layout.
        this.customView = customView;
        mCallCustomLayoutAPI = true;
    }

    /**
     * Sets the text for primary button
     * @param s
     */
    public void setPrimaryButtonText(String s) {
        mPrimaryText = s;
    }

    /**
     * Sets the text for secondary button
     * @param s
     */
    public void setSecondaryButtonText(String s) {
        mSecondaryText = s;
    }

    /**
     * Sets the text for tertiary button
     * @param s
     */
    public void setTertiaryButtonText(String s) {
        mTertiaryText = s;
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    public String getTertiaryText() {
        return mTertiaryText;
    }

    /**
     * Adds a listener to the primary button
     * @param listener The listener to add
     */
    public void setPrimaryButtonClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so the previous listener stays in place.
        if (listener != null)
            mListenerPrimary = listener;
    }

    /**
     * Adds a listener to the secondary button
     * @param listener The listener to add
     */
    public void setSecondaryButtonClickListener(View.OnClickListener listener) {
        if (listener != null)
            mListenerSecondary = listener;
    }

    /**
     * Adds a listener to the tertiary button
     * @param listener The listener to add
     */
    public void setTertiaryButtonClickListener(View.OnClickListener listener) {
        if (listener != null)
            mListenerTertiary = listener;
    }

    /**
     * Hides the title, divider and content in whichever tree flag selects, and for the error style
     * also the warning image. It can also hide the primary button, then adds the custom view to
     * the container. Secondary and tertiary buttons keep the visibility set in onCreateView.
     */
    private void setCustomLayout() {
        if(flag) {
            containerViewVertical = viewVertical.findViewById(R.id.container);
            TextView title = viewVertical.findViewById(R.id.titleText);
            title.setVisibility(View.GONE);
            viewVertical.findViewById(R.id.line).setVisibility(View.GONE);
            TextView content = viewVertical.findViewById(R.id.contentText);
            content.setVisibility(View.GONE);

            if(getType() == R.style.Spectrum_Dialog_Error)
                viewVertical.findViewById(R.id.warningImage).setVisibility(View.GONE);
            if(getHideButtonInCustomView()){
                SpectrumButton primaryButton = viewVertical.findViewById(R.id.primaryButton);
                primaryButton.setVisibility(View.GONE);
            }

            // Fails if customView still has a parent, which is why onDestroyView empties the
            // containers.
            containerViewVertical.addView(customView);
        } else{
            containerView = view.findViewById(R.id.container);
            TextView title = view.findViewById(R.id.titleText);
            title.setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.GONE);
            TextView content = view.findViewById(R.id.contentText);
            content.setVisibility(View.GONE);

            if(getType() == R.style.Spectrum_Dialog_Error)
                view.findViewById(R.id.warningImage).setVisibility(View.GONE);
            if(getHideButtonInCustomView()){
                SpectrumButton primaryButton = view.findViewById(R.id.primaryButton);
                primaryButton.setVisibility(View.GONE);
            }

            containerView.addView(customView);
        }
    }

    /**
     * Sets whether to hide primary button when customView is set
     * @param hide Boolean indicating hide or show
     */
    public void setHideButtonInCustomView(boolean hide) {
        // Read only by setCustomLayout, so it affects the dialog only when a custom view has been
        // set.
        mHideButtonInCustomView = hide;
    }

    public boolean getHideButtonInCustomView() {
        return mHideButtonInCustomView;
    }

    /**
     * Callback that onDismiss invokes with the dismissed dialog after the fragment's own handling.
     */
    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
