/*
 * Builds a button that can show a tinted start icon at a fixed size and padding, and that recolors
 * its text for pressed, hovered and focused states. The three-argument constructor reads the
 * styled attributes once. It passes the start drawable through setDrawable and builds text color
 * lists from the android:textColor list plus the override colors. That textColor list is kept in
 * mTextColor so setOverColorText can later rebuild the same five-row list with a new color. The
 * android:tint list kept in mDrawableTint is reapplied to the icon whenever the view's drawable
 * state changes.
 */
package com.adobe.spectrum.spectrumbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.adobe.spectrum.R;

import java.util.Objects;

/**
 * SpectrumButton class represents a button view within Spectrum
 *<p>
 * Button view has ability to override following properties -
 * 1. Drawable at start - Set, replace or remove the start Drawable set in xml.
 * 2. Over color text - Set color text for over backgrounds (Button Cta over images)
 * </p>
 */
public class SpectrumButton extends AppCompatButton {
    /**
     * Holds the last non-null drawable given to setDrawable, which is the unwrapped icon that
     * drawableStateChanged retints. It stays null if no drawable was ever set.
     */
    private Drawable mDrawable;
    /**
     * Holds the tint list from android:tint. It is null when that attribute is absent, and
     * setTintList(null) then leaves the icon untinted.
     */
    private ColorStateList mDrawableTint = null;
    /**
     * Holds the last color passed to setOverColorText, and is 0 until that call.
     */
    private int mOverColorTextColor;
    /**
     * Holds the android:textColor list, captured only when over_background_pressed_state_color is
     * set. Each setOverColorText call rebuilds from it, so it starts from the original colors
     * rather than from the previous override.
     */
    private ColorStateList mTextColor;

    public SpectrumButton(@NonNull Context context) {
        this(context, null);
    }

    public SpectrumButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses the theme's defaultStyleButton attribute as the default style, and the same
        // attribute resolves the values read in the three-argument constructor.
        this(context, attrs, R.attr.defaultStyleButton);
    }

    public SpectrumButton(@NonNull Context context, @Nullable AttributeSet attrs, int defaultStylesAttr) {
        super(context, attrs, defaultStylesAttr);

        // With defStyleRes 0, values come only from the XML attributes, the style reference and
        // the theme.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpectrumButtonStyle, defaultStylesAttr, 0);
        try {
            if (typedArray.hasValue(R.styleable.SpectrumButtonStyle_android_tint)) {
                mDrawableTint = typedArray.getColorStateList(R.styleable.SpectrumButtonStyle_android_tint);
            }

            if (typedArray.hasValue(R.styleable.SpectrumButtonStyle_android_drawableStart)) {
                // setDrawable already applies mDrawableTint and sizes, pads and wraps the icon.
                setDrawable(typedArray.getDrawable(R.styleable.SpectrumButtonStyle_android_drawableStart));
                mDrawable.setTintList(mDrawableTint);
            }

            if (typedArray.hasValue(R.styleable.SpectrumButtonStyle_android_textColor)) {
                setTextColor(typedArray.getColorStateList(R.styleable.SpectrumButtonStyle_android_textColor));
            }

            if (typedArray.hasValue(R.styleable.SpectrumButtonStyle_android_background)) {
                setBackground(typedArray.getDrawable(R.styleable.SpectrumButtonStyle_android_background));
            }

            // ColorStateList picks the first row whose spec matches, so order matters: pressed or
            // hovered wins over disabled, and a disabled, focused button takes the disabled color
            // because that row comes before the focused one. For example, with textColor grey when
            // disabled and black when enabled, and an override of white, the rows become white,
            // white, grey, white, black.
            if (typedArray.hasValue(R.styleable.SpectrumButtonStyle_over_background_pressed_state_color)) {
                int progressColor = typedArray.getColor(R.styleable.SpectrumButtonStyle_over_background_pressed_state_color, getCurrentTextColor());
                // requireNonNull below throws a NullPointerException when no android:textColor was
                // given, so this attribute needs a text color alongside it.
                mTextColor = typedArray.getColorStateList(R.styleable.SpectrumButtonStyle_android_textColor);
                setTextColor(
                        new ColorStateList(
                                new int[][]{
                                        new int[]{android.R.attr.state_pressed},
                                        new int[]{android.R.attr.state_hovered},
                                        new int[]{-android.R.attr.state_enabled},
                                        new int[]{android.R.attr.state_focused},
                                        new int[]{android.R.attr.state_enabled},

                                },
                                new int[]{
                                        progressColor,
                                        progressColor,
                                        Objects.requireNonNull(mTextColor).getColorForState(
                                                new int[]{-android.R.attr.state_enabled},
                                                0
                                        ),
                                        progressColor,
                                        mTextColor.getColorForState(
                                                new int[]{android.R.attr.state_enabled},
                                                0
                                        )
                                }
                        )
                );
            }

            // Only the focused row takes the new color here, and the other four keep what the
            // textColor list gives for each single state, or 0 if it has none. This block comes
            // after the one above, so its setTextColor replaces that list when both attributes are
            // set.
            if (typedArray.hasValue(R.styleable.SpectrumButtonStyle_quiet_over_background_focused_state_color)) {
                final int color = typedArray.getColor(R.styleable.SpectrumButtonStyle_quiet_over_background_focused_state_color,
                        getCurrentTextColor());

                ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.SpectrumButtonStyle_android_textColor);
                setTextColor(
                        new ColorStateList(
                                new int[][]{
                                        new int[]{android.R.attr.state_pressed},
                                        new int[]{android.R.attr.state_hovered},
                                        new int[]{-android.R.attr.state_enabled},
                                        new int[]{android.R.attr.state_focused},
                                        new int[]{android.R.attr.state_enabled},
                                },
                                new int[]{
                                        Objects.requireNonNull(colorStateList).getColorForState(
                                                new int[]{android.R.attr.state_pressed},
                                                0
                                        ),
                                        colorStateList.getColorForState(
                                                new int[]{android.R.attr.state_hovered},
                                                0
                                        ),
                                        colorStateList.getColorForState(
                                                new int[]{-android.R.attr.state_enabled},
                                                0
                                        ),
                                        color,
                                        colorStateList.getColorForState(
                                                new int[]{android.R.attr.state_enabled},
                                                0
                                        )
                                }
                        )
                );
            }
        } finally {
            // Recycling in finally returns the array even when requireNonNull throws, and the
            // array must not be read afterwards.
            typedArray.recycle();
        }
    }

    public void setDrawable(@Nullable Drawable mDrawable) {
        // A null drawable removes every compound drawable and restores the plain horizontal start
        // padding.
        if (mDrawable == null) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            // getDimension returns pixels as a float and the cast truncates, so 12.75 becomes 12.
            setPaddingRelative((int) getContext().getResources()
                    .getDimension(R.dimen.spectrum_button_cta_dimensions_padding_x), getPaddingTop(),
                    getPaddingEnd(), getPaddingBottom());

        } else {
            this.mDrawable = mDrawable;
            this.mDrawable.setTintList(mDrawableTint);
            // With an icon, the start padding switches to the icon inset and the top and bottom
            // padding to the text paddings, while the end padding is kept.
            setPaddingRelative((int) getContext().getResources()
                    .getDimension(R.dimen.spectrum_button_cta_dimensions_icon_padding_left), (int) getContext().getResources()
                    .getDimension(R.dimen.spectrum_button_cta_dimensions_text_padding_top),
                    getPaddingEnd(), (int) getContext().getResources()
                    .getDimension(R.dimen.spectrum_button_cta_dimensions_text_padding_bottom));
            this.mDrawable.setBounds(0,
                    0,
                    (int) getContext().getResources()
                            .getDimension(R.dimen.spectrum_button_icon_size),
                    (int) getContext().getResources()
                            .getDimension(R.dimen.spectrum_button_icon_size)
            );
            // This call resets the drawable's bounds to its intrinsic size, which is why the
            // icon-size bounds are applied again after the wrapper is built.
            setCompoundDrawablesRelativeWithIntrinsicBounds(this.mDrawable, null, null, null);

            GravityCompoundDrawable gravityDrawable = new GravityCompoundDrawable(
                    this.mDrawable,
                    (int) getContext().getResources()
                            .getDimension(R.dimen.spectrum_button_cta_dimensions_text_padding_top),
                    mDrawableTint
            );
            this.mDrawable.setBounds(0,
                    0,
                    (int) getContext().getResources()
                            .getDimension(R.dimen.spectrum_button_icon_size),
                    (int) getContext().getResources()
                            .getDimension(R.dimen.spectrum_button_icon_size)
            );
            // The wrapper needs bounds of its own, because setCompoundDrawablesRelative, unlike
            // the WithIntrinsicBounds variant, draws drawables at the bounds they already have.
            gravityDrawable.setBounds(0,
                    0,
                    (int) getContext().getResources()
                            .getDimension(R.dimen.spectrum_button_icon_size),
                    (int) getContext().getResources()
                            .getDimension(R.dimen.spectrum_button_icon_size)
            );
            // The wrapper replaces the icon as the start drawable, while mDrawable still refers to
            // the inner icon.
            setCompoundDrawablesRelative(gravityDrawable, null, null, null);
        }
    }

    /**
     * Returns the unwrapped icon, not the wrapper set as the compound drawable.
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setOverColorText(@ColorInt int mOverColorTextColor) {
        // The color is stored even when mTextColor is null. In that case the text color is left
        // unchanged and only getOverColorText reflects the value.
        this.mOverColorTextColor = mOverColorTextColor;
        // mTextColor is non-null only when over_background_pressed_state_color was set. This
        // builds the same five-row list as the constructor, with the new color in the pressed,
        // hovered and focused rows.
        if (mTextColor != null) {
            setTextColor(
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_hovered},
                                    new int[]{-android.R.attr.state_enabled},
                                    new int[]{android.R.attr.state_focused},
                                    new int[]{android.R.attr.state_enabled},

                            },
                            new int[]{
                                    mOverColorTextColor,
                                    mOverColorTextColor,
                                    mTextColor.getColorForState(
                                            new int[]{-android.R.attr.state_enabled},
                                            0
                                    ),
                                    mOverColorTextColor,
                                    mTextColor.getColorForState(
                                            new int[]{android.R.attr.state_enabled},
                                            0
                                    )
                            }
                    )
            );
        }
    }

    public int getOverColorText() {
        return mOverColorTextColor;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The space key moves focus to the button before the default handling.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            requestFocus();
        }
        // Returning the result from super keeps the normal key handling, so space still reaches
        // the base class after the focus request.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The tint is recomputed only for a stateful list, because a plain list already applied
        // through setTintList does not vary with state.
        if (mDrawableTint != null && mDrawableTint.isStateful() && mDrawable != null) {
            // Resolves the list against the current drawable state and applies a single color, or
            // 0 if no row matches, so the icon follows states such as pressed or disabled.
            mDrawable.setTint(mDrawableTint.getColorForState(getDrawableState(), 0));
        }
    }
}
