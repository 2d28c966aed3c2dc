/*
 * Builds a toggle action button on AppCompatRadioButton, so inside a RadioGroup checking one
 * clears the others, and a checked one stays checked when tapped again. The constructor reads
 * SpectrumActionButtonStyle attributes for text color, a tinted start icon, per-state fill and
 * border colors, and a font on older platforms, then passes them to the public setters. Fill and
 * border are kept in fields so either background setter can repaint both on the
 * StateListDrawable's gradients. The icon and tint list are held so setTint can reapply the tint
 * when the icon is replaced.
 */
package com.adobe.spectrum.spectrumactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.adobe.spectrum.R;

import java.util.Objects;

public class SpectrumToggleActionButton extends AppCompatRadioButton {

  /**
   * Icon in the start slot; tinted by setTint and exposed through getDrawable.
   */
  private Drawable mDrawable;
  /**
   * Stays null without android:tint, so setTint(false) then removes any tint from the icon.
   */
  private ColorStateList mColorStateList = null;
  /**
   * Set to true by any setTint call made while an icon exists, regardless of the argument.
   */
  private boolean mIsTintSet = false;
  /**
   * Kept so a later border change can repaint the fills as well.
   */
  private ColorStateList mBackgroundColorStateList;
  /**
   * Zero stands for "no border" in setCustomBackgroundColor, so a transparent border can't be
   * applied from there.
   */
  private int mBorderColor;

  public SpectrumToggleActionButton(Context context) {
    this(context, null);
  }

  public SpectrumToggleActionButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SpectrumToggleActionButton(
    Context context,
    AttributeSet attrs,
    int defStyle
  ) {
    super(context, attrs, defStyle);

    // Screen readers get the role description "Button" on top of the node data filled in by super.
    ViewCompat.setAccessibilityDelegate(
      this,
      new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(
          View host,
          AccessibilityNodeInfoCompat info
        ) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          info.setRoleDescription("Button");
        }
      }
    );

    // Lookup order is XML tag, its style, the theme style named by defStyle, then the theme; the 0
    // means no fallback style resource.
    TypedArray a = context.obtainStyledAttributes(
      attrs,
      R.styleable.SpectrumActionButtonStyle,
      defStyle,
      0
    );

    try {
      if (a.hasValue(R.styleable.SpectrumActionButtonStyle_android_textColor)) {
        this.setTextColor(
            a.getColorStateList(
              R.styleable.SpectrumActionButtonStyle_android_textColor
            )
          );
      }

      // Must come before the icon block, because setTint reads mColorStateList.
      if (a.hasValue(R.styleable.SpectrumActionButtonStyle_android_tint)) {
        mColorStateList =
          a.getColorStateList(
            R.styleable.SpectrumActionButtonStyle_android_tint
          );
        mColorStateList =
          a.getColorStateList(
            R.styleable.SpectrumActionButtonStyle_android_tint
          );
      }

      if (
        a.hasValue(R.styleable.SpectrumActionButtonStyle_android_drawableStart)
      ) {
        mDrawable =
          a.getDrawable(
            R.styleable.SpectrumActionButtonStyle_android_drawableStart
          );
        // false applies the tint list just read; true would clear the tint.
        setTint(false);

        mDrawable.setBounds(
            0,
            0,
            (int) getContext()
              .getResources()
              .getDimension(
                R.dimen.spectrum_action_button_default_dimensions_icon_size
              ),
            (int) getContext()
              .getResources()
              .getDimension(
                R.dimen.spectrum_action_button_default_dimensions_icon_size
              )
          );

        // Places the icon in the start slot, which follows layout direction: left in
        // left-to-right, right in right-to-left.
        setCompoundDrawablesRelativeWithIntrinsicBounds(mDrawable, null, null, null);
      }

      // mBorderColor is still 0 when this runs, so only fills are painted; the border block below
      // repaints the fills from mBackgroundColorStateList and adds the stroke.
      if (
        a.hasValue(
          R.styleable.SpectrumActionButtonStyle_spectrum_customBackgroundColor
        )
      ) {
        mBackgroundColorStateList =
          a.getColorStateList(
            R.styleable.SpectrumActionButtonStyle_spectrum_customBackgroundColor
          );
        setCustomBackgroundColor(mBackgroundColorStateList);
      }

      if (
        a.hasValue(
          R.styleable.SpectrumActionButtonStyle_spectrum_customBorderColor
        )
      ) {
        // Read as a single color, not a list, so every state gets the same border.
        mBorderColor =
          a.getColor(
            R.styleable.SpectrumActionButtonStyle_spectrum_customBorderColor,
            0
          );
        setCustomBorderColor(mBorderColor);
      }

      // On API 25 and below a font resource in android:fontFamily is not applied by the platform,
      // so it is loaded with ResourcesCompat and set here; later APIs rely on the superclass.
      if (
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 &&
        a.hasValue(
          R.styleable.SpectrumActionButtonStyle_android_fontFamily
        )
      ) {
        Typeface typeFace = ResourcesCompat.getFont(
          context,
          a.getResourceId(
            R.styleable.SpectrumActionButtonStyle_android_fontFamily,
            -1
          )
        );
        setTypeface(typeFace);
      }
    } finally {
      // Done in finally so the TypedArray is recycled even when a lookup throws; it can't be used
      // afterwards.
      a.recycle();
    }
  }

  /**
   * true removes the icon tint, false applies mColorStateList; without an icon nothing changes,
   * mIsTintSet included.
   */
  public void setTint(boolean enabled) {
    if (null != mDrawable) {
      mIsTintSet = true;

      // API 24 and above tint the drawable directly; API 23 and below tint a wrapped, mutated
      // drawable through DrawableCompat.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        mDrawable.setTintList(enabled ? null : mColorStateList);
      } else {
        DrawableCompat.setTintList(
          DrawableCompat.wrap(mDrawable).mutate(),
          enabled ? null : mColorStateList
        );
      }
    }
  }

  /**
   * Ignores null, keeping the current icon; a non-null icon is tinted and put in the start slot.
   */
  public void setDrawable(Drawable drawable) {
    if (drawable != null) {
      mDrawable = drawable;
      setTint(false);
      mDrawable.setBounds(
          0,
          0,
          (int) getContext()
            .getResources()
            .getDimension(
              R.dimen.spectrum_action_button_default_dimensions_icon_size
            ),
          (int) getContext()
            .getResources()
            .getDimension(
              R.dimen.spectrum_action_button_default_dimensions_icon_size
            )
        );
      setCompoundDrawablesRelativeWithIntrinsicBounds(mDrawable, null, null, null);
    }
  }

  public boolean isTintSet() {
    return mIsTintSet;
  }

  public Drawable getDrawable() {
    return mDrawable;
  }

  /**
   * Acts only when the background is a StateListDrawable; otherwise nothing changes and the color
   * isn't stored. Each GradientDrawable child, or layer 1 of a LayerDrawable child, receives the
   * stroke and, if a fill list is stored, its fill; other children are skipped. Layer 1 must exist
   * and be a GradientDrawable, or the cast or lookup throws.
   */
  public void setCustomBorderColor(int borderColor) {
    if (
      getBackground() instanceof StateListDrawable &&
      (getBackground() != null)
    ) {
      mBorderColor = borderColor;
      // mutate() detaches this background from the shared constant state, so other views built
      // from the same resource keep their colors.
      StateListDrawable stateListDrawable = (StateListDrawable) getBackground().mutate();

      DrawableContainer.DrawableContainerState drawableContainerState =
        (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
      // getChildren can return an array padded past the real children, which is why the loop stops
      // at getChildCount.
      Drawable[] drawableItems = Objects
        .requireNonNull(drawableContainerState)
        .getChildren();

      for (int i = 0; i < drawableContainerState.getChildCount(); i++) {
        if (drawableItems[i] instanceof LayerDrawable) {
          GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) drawableItems[
            i
          ]).getDrawable(1);

          if (gradientDrawable != null) {
            // Fill follows the gradient's own current state with 0 (transparent) as fallback; a
            // list with only a checked entry gives 0 for an unchecked gradient.
            if (getCustomBackgroundColorStateList() != null) {
              gradientDrawable.setColor(
                  getCustomBackgroundColorStateList()
                    .getColorForState(gradientDrawable.getState(), 0)
                );
            }

            // Stroke width is the border-size dimension in pixels, truncated by the cast; 2.75 px
            // becomes 2.
            gradientDrawable.setStroke(
              (int) getResources()
                .getDimension(
                  R.dimen.spectrum_action_button_emphasized_states_default_border_size
                ),
              borderColor
            );
          }
        } else if (drawableItems[i] instanceof GradientDrawable) {
          GradientDrawable gradientDrawable = (GradientDrawable) drawableItems[
            i
          ];

          if (gradientDrawable != null) {
            if (getCustomBackgroundColorStateList() != null) {
              gradientDrawable.setColor(
                  getCustomBackgroundColorStateList()
                    .getColorForState(gradientDrawable.getState(), 0)
                );
            }

            gradientDrawable.setStroke(
              (int) getResources()
                .getDimension(
                  R.dimen.spectrum_action_button_emphasized_states_default_border_size
                ),
              borderColor
            );
          }
        }
      }

      setBackground(stateListDrawable);
    }
  }

  public int getCustomBorderColor() {
    return mBorderColor;
  }

  public ColorStateList getCustomBackgroundColorStateList() {
    return mBackgroundColorStateList;
  }

  /**
   * Counterpart of setCustomBorderColor: with a StateListDrawable background it stores the list,
   * fills each GradientDrawable child by its state, and adds the stored border only when it is
   * nonzero. The list must not be null when such a child exists.
   */
  public void setCustomBackgroundColor(
    ColorStateList backgroundColorStateList
  ) {
    if (
      getBackground() instanceof StateListDrawable &&
      (getBackground() != null)
    ) {
      mBackgroundColorStateList = backgroundColorStateList;
      StateListDrawable stateListDrawable = (StateListDrawable) getBackground().mutate();

      DrawableContainer.DrawableContainerState drawableContainerState =
        (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
      Drawable[] drawableItems = Objects
        .requireNonNull(drawableContainerState)
        .getChildren();

      for (int i = 0; i < drawableContainerState.getChildCount(); i++) {
        if (drawableItems[i] instanceof LayerDrawable) {
          GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) drawableItems[
            i
          ]).getDrawable(1);

          if (gradientDrawable != null) {
            gradientDrawable.setColor(
                backgroundColorStateList.getColorForState(
                    gradientDrawable.getState(),
                    0
                  )
              );

            // Zero means no border stored yet, so strokes are left as they are until
            // setCustomBorderColor runs.
            if (getCustomBorderColor() != 0) {
              gradientDrawable.setStroke(
                (int) getResources()
                  .getDimension(
                    R.dimen.spectrum_action_button_emphasized_states_default_border_size
                  ),
                getCustomBorderColor()
              );
            }
          }
        } else if (drawableItems[i] instanceof GradientDrawable) {
          GradientDrawable gradientDrawable = (GradientDrawable) drawableItems[
            i
          ];

          if (gradientDrawable != null) {
            gradientDrawable.setColor(
                backgroundColorStateList.getColorForState(
                    gradientDrawable.getState(),
                    0
                  )
              );

            if (getCustomBorderColor() != 0) {
              gradientDrawable.setStroke(
                (int) getResources()
                  .getDimension(
                    R.dimen.spectrum_action_button_emphasized_states_default_border_size
                  ),
                getCustomBorderColor()
              );
            }
          }
        }
      }

      setBackground(stateListDrawable);
    }
  }
}
