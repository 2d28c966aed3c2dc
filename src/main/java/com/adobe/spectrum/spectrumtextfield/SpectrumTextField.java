/*
 * An EditText that takes its colors, fonts and quiet mode from XML attributes, and swaps its look
 * in response to typing, focus and two state calls. A text watcher shows the hint font while the
 * field is empty and the text font otherwise. A focus listener shows the keyboard on focus gain
 * and hides it on focus loss, and does the same for key input, the ellipsis and the hint.
 * showAsError and showAsValid restyle the background and the trailing icon. In quiet mode, once
 * setDefaultFontSize has run, setHeight also resizes the background's layer insets after every
 * variant change.
 */
package com.adobe.spectrum.spectrumtextfield;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.adobe.spectrum.R;

import java.util.Objects;

public class SpectrumTextField extends AppCompatEditText {
    /**
     * Read from the quietInput attribute; it chooses the quiet style variants, zero horizontal
     * padding in showAsValid, and whether setHeight is run.
     */
    private boolean mQuiet;
    /**
     * Hint saved on focus gain and put back on focus loss; it stays null until the field first
     * gains focus, so an earlier focus loss sets a null hint.
     */
    private CharSequence mHint = null;

    /**
     * Colors from the fixed Spectrum_InputText style; on API 22 and below they replace the colors
     * given in XML.
     */
    private ColorStateList mTextColor, mHintTextColor;
    private boolean mIsSetAsError = false;
    private boolean mIsSetAsValid = false;
    /**
     * Left and right padding for non-quiet fields, reapplied after a new background or icon is
     * set; read once from resources when the view is built.
     */
    private final int mPaddingX = (int) getResources().getDimension(R.dimen.spectrum_textfield_default_dimensions_padding_x);

    /**
     * Size in SP from the last setDefaultFontSize call, 0 until then; setHeight converts it to
     * pixels.
     */
    private float mTextSize;
    /**
     * Becomes true only when setDefaultFontSize runs on a quiet field, and from then on every
     * setVariantHelper call reruns setHeight.
     */
    private boolean mIsCustomSizeSet = false;

    private Typeface mHintFont;
    private Typeface mTextFont;


    public SpectrumTextField(Context context) {
        this(context, null);
    }


    public SpectrumTextField(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.defaultStyleTextField);
    }

    public SpectrumTextField(final Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        // The key listener is captured before any focus change, because focus loss sets it to null
        // and focus gain needs the original to put back.
        final KeyListener mKeyListener = this.getKeyListener();
        // Keeps the text on one scrolling line instead of wrapping, so the end ellipsis applied on
        // focus loss has a single line to cut.
        setHorizontallyScrolling(true);
        // These attributes are read from the fixed style, not from the XML attrs; index 0 is text
        // color and 1 is hint color, and the background at index 2 is not read here.
        TypedArray ta = context.obtainStyledAttributes(R.style.Spectrum_InputText, new int[]{
                android.R.attr.textColor,
                android.R.attr.textColorHint,
                android.R.attr.background,
        });
        if (ta.getIndexCount() > 0) {
            mTextColor = ta.getColorStateList(0);
            mHintTextColor = ta.getColorStateList(1);
            ta.recycle();
        }
        /**
         * TypedArray which holds the custom attributes defined by user
         *
         * */
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SpectrumTextField, defStyleAttr, 0
        );
        // The finally block recycles the array even when loading a font throws.
        try {
            if (a.hasValue(R.styleable.SpectrumTextField_spectrum_textfield_hintTextFont)) {
                int mHintFontResId = a.getResourceId(R.styleable.SpectrumTextField_spectrum_textfield_hintTextFont, -1);
                mHintFont = ResourcesCompat.getFont(context, mHintFontResId);
            }

            if (a.hasValue(R.styleable.SpectrumTextField_android_fontFamily)) {
                int mTextFontResId = a.getResourceId(R.styleable.SpectrumTextField_android_fontFamily, -1);
                mTextFont = ResourcesCompat.getFont(context, mTextFontResId);
                setTypeface(mHintFont);
            }

            // If the attribute is absent, mQuiet keeps its default of false.
            if (a.hasValue(R.styleable.SpectrumTextField_spectrum_textfield_quietInput)) {
                mQuiet = a.getBoolean(R.styleable.SpectrumTextField_spectrum_textfield_quietInput, false);
            }
            if (a.hasValue(R.styleable.SpectrumTextField_android_textColorHint)) {
                // An XML hint color only acts as a switch on API 22 and below, where the base
                // style's color is applied instead of the XML value.
                if (Build.VERSION.SDK_INT <= 22)
                    this.setHintTextColor(mHintTextColor);
                else
                    this.setHintTextColor(a.getColorStateList(R.styleable.SpectrumTextField_android_textColorHint));
            }
            if (a.hasValue(R.styleable.SpectrumTextField_android_textColor)) {

                if (Build.VERSION.SDK_INT <= 22)
                    this.setTextColor(mTextColor);
                else
                    this.setTextColor(a.getColorStateList(R.styleable.SpectrumTextField_android_textColor));
            }
        } finally {
            a.recycle();
        }

        // Example: typing the first character switches to mTextFont, and deleting the last one
        // switches back to mHintFont.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole text after the edit, so its length decides the font rather than
                // the size of the change.
                if (s.length() == 0) {
                    setTypeface(mHintFont);
                } else {
                    setTypeface(mTextFont);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // On blur the field stops taking key input, cuts long text with an end ellipsis
                // and gets its saved hint back.
                if (!hasFocus) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    setKeyListener(null);
                    setEllipsize(TextUtils.TruncateAt.END);
                    setHint(mHint);

                } else {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    setEllipsize(null);
                    setKeyListener(mKeyListener);
                    // The hint must be saved before it is blanked, or the blank string would be
                    // what comes back on blur.
                    mHint = getHint();
                    setHint("");
                }
            }
        });

        // Until the first edit, the typeface is whatever the constructor set, because the watcher
        // only reacts to changes.
        this.addTextChangedListener(textWatcher);

    }


    /**
     * Function to toggle error styling on SpectrumTextField component
     * This triggers an error border and error icon
     *
     * @param showAsError boolean
     */
    public void showAsError(boolean showAsError) {
        // There are four possible variants, quiet or not, each with or without error; for example,
        // quiet plus error gives Quiet_SingleLine_Error.
        mIsSetAsError = showAsError;

        int variant;
        if (mQuiet) {
            variant = showAsError ? R.style.Spectrum_InputText_Quiet_SingleLine_Error : R.style.Spectrum_InputText_Quiet_SingleLine;
        } else {
            variant = showAsError ? R.style.Spectrum_InputText_SingleLine_Error : R.style.Spectrum_InputText_SingleLine;
        }

        // showIcon equals showAsError, so the error icon is shown only in the error state.
        setVariantHelper(variant, showAsError);
        this.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.spectrum_textfield_default_dimensions_icon_margin_left));
        if (!mQuiet) {
            // Restores the horizontal padding after setVariantHelper has replaced the background.
            this.setPadding(mPaddingX, getPaddingTop(), mPaddingX, getPaddingBottom());
        }

    }

    public boolean isSetAsError() {
        return mIsSetAsError;
    }


    /**
     * Applies the background and icon of the given style variant
     * and shows or hides the icon
     *
     * @param variant  int style resource
     * @param showIcon boolean
     */

    private void setVariantHelper(int variant, boolean showIcon) {

        // Only index 0 (background), index 2 (icon) and index 3 (icon tint) are read below.
        int[] set = {
                android.R.attr.background,
                android.R.attr.fontFamily,
                R.attr.spectrum_textfield_icon,
                R.attr.spectrum_textfield_icon_tint,
                android.R.attr.paddingLeft,
        };
        TypedArray ta = this.getContext().obtainStyledAttributes(variant, set);
        // The count is positive only when the style defines at least one of the requested
        // attributes; otherwise the background and icon stay as they are.
        if (ta.getIndexCount() > 0) {
            this.setBackground(ta.getDrawable(0));

            if (ta.hasValue(2)) { //Icon

                Drawable icon = ta.getDrawable(2);
                ta.getColorStateList(3);
                ColorStateList iconTint = ta.getColorStateList(3);

                // requireNonNull throws if the icon attribute is present but resolves to no
                // drawable.
                Objects.requireNonNull(icon).setBounds(
                        0, 0,
                        (int) getResources().getDimension(R.dimen.spectrum_textfield_default_dimensions_icon_size),
                        (int) getResources().getDimension(R.dimen.spectrum_textfield_default_dimensions_icon_size));
                icon.setTintList(iconTint);

                // The icon goes at the end position; a false flag clears every compound drawable,
                // including an icon added by showAsValid.
                if (showIcon) {
                    this.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                } else {
                    this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            ta.recycle();
        }
        // Icons are cleared even when the style had no icon attribute or no attributes at all.
        if (!showIcon) {
            this.setCompoundDrawables(null, null, null, null);
        }
        // The height is recomputed only for quiet fields whose size came from setDefaultFontSize,
        // because setHeight depends on mTextSize.
        if (mQuiet) {

            if (mIsCustomSizeSet) {
                setHeight();
            }
        }
    }

    /**
     * Function to toggle valid styling on SpectrumTextField component
     * This triggers a valid icon
     *
     * @param showAsValid boolean
     */
    public void showAsValid(boolean showAsValid) {
        // The flag is recorded before styling, so isSetAsValid reflects the request even when the
        // style yields no attributes and nothing changes.
        mIsSetAsValid = showAsValid;

        int[] set = {
                R.attr.spectrum_textfield_icon_tint
        };

        // The checkmark is loaded fresh on each call and tinted from the Spectrum_InputText_Valid
        // style.
        Drawable icon = getContext().getDrawable(R.drawable.ic_spectrum_checkmark);
        TypedArray ta = this.getContext().obtainStyledAttributes(R.style.Spectrum_InputText_Valid, set);
        if (ta.getIndexCount() > 0) {
            ta.getColorStateList(0);

            ColorStateList iconTint = ta.getColorStateList(0);
            Objects.requireNonNull(icon).setTintList(iconTint);

            // Quiet fields get zero horizontal padding; others get mPaddingX on both sides.
            if (showAsValid) {
                if (mQuiet) {
                    this.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.spectrum_textfield_default_dimensions_icon_margin_left));
                    this.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                } else {
                    this.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.spectrum_textfield_default_dimensions_icon_margin_left));
                    this.setPadding(mPaddingX, getPaddingTop(), mPaddingX, getPaddingBottom());
                }

                // This replaces every compound drawable, so an error icon from showAsError is
                // removed, although mIsSetAsError stays as it was.
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                if (mQuiet) {
                    this.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                } else {
                    this.setPadding(mPaddingX, getPaddingTop(), mPaddingX, getPaddingBottom());
                }

                this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            ta.recycle();
        }
    }


    public boolean isSetAsValid() {
        return mIsSetAsValid;
    }


    /**
     * Set Font Size in SP for both Text and Hint text
     * Only when both quietInput and fontSize are set, height of TextField will be computed
     *
     * @param fontSize float
     */

    public void setDefaultFontSize(float fontSize) {
        // Stored so that setHeight can convert it to pixels later.
        mTextSize = fontSize;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // For non-quiet fields only the text size changes and the height is left alone.
        if (mQuiet) {

            mIsCustomSizeSet = true;
            setHeight();
        }

    }

    /**
     * Gets the currently set font size in SP
     *
     * @return float
     */

    private float getDefaultFontSize() {
        return mTextSize;
    }

    /**
     * Convert SP value passed in to PX
     *
     * @param spValue float
     * @param context Context
     * @return int
     */

    private int spToPx(float spValue, Context context) {
        // The result is truncated toward zero; for example, 14sp at a scaled density of 2.0 gives
        // 28px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }


    /**
     * Helper function to compute height of SpectumTextField
     * Uses default padding values defined in resources
     */

    private void setHeight() {

        // Only a StateListDrawable background is adjusted; any other background leaves the height
        // unchanged.
        if (this.getBackground() instanceof StateListDrawable) {
            if (this.getBackground() == null) {
                return;
            }

            final StateListDrawable stateList = (StateListDrawable) this.getBackground();
            final DrawableContainer.DrawableContainerState drcState = (DrawableContainer.DrawableContainerState) stateList.getConstantState();
            final Drawable[] children = drcState.getChildren();

            // Every child state drawable that is a LayerDrawable gets the same top inset on its
            // layer 0.
            for (int j = 0; j < drcState.getChildCount(); j++) {
                if (children[j] instanceof LayerDrawable) {
                    final LayerDrawable backgroundLayerDrawable = (LayerDrawable) children[j];
                    // The sum is quiet padding bottom plus quiet padding top plus the font size in
                    // pixels; for example, with paddings of 4 and 8 and a font of 28px it is 40.
                    int quiet_textField_height_padding = (int) getContext().getResources().getDimension(R.dimen.spectrum_textfield_quiet_dimensions_padding_bottom)
                            + (int) getContext().getResources().getDimension(R.dimen.spectrum_textfield_quiet_dimensions_padding_top)
                            + spToPx(getDefaultFontSize(), getContext());


                    // Only the top inset of layer 0 changes, set to the extra padding plus the
                    // height above; with an extra padding of 2 and the sum of 40 from before, it
                    // becomes 42px.
                    backgroundLayerDrawable.setLayerInset(0, 0, (int) getContext().getResources().getDimension(R.dimen.adobe_spectrum_text_input_extra_padding) + quiet_textField_height_padding, 0, 0);
                }

            }
        }
    }

}
