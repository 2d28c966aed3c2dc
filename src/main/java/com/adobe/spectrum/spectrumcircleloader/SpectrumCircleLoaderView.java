/*
 * Combines a circular progress loader and a text label into one vertical, centered layout, with
 * the loader added first so it sits above the label. The loader is built from this view's
 * attributes and style, and progress, mode and disabled state are forwarded to it. The label's
 * color comes from a fixed label style, and its top padding sets the gap between the two.
 */
package com.adobe.spectrum.spectrumcircleloader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.adobe.spectrum.R;

public class SpectrumCircleLoaderView extends LinearLayout {
  private SpectrumCircleLoader spectrumCircleLoader;
  private TextView mTextView;
  private String mLabel = "";
  private int mLabelPadding;
  private ColorStateList mTextColor;

  private final Context mContext;

  public SpectrumCircleLoaderView(Context context) {
    this(context, null);
  }

  public SpectrumCircleLoaderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SpectrumCircleLoaderView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    // The loader must exist before init runs, because init attaches a listener to it and adds it
    // as a child.
    spectrumCircleLoader = new SpectrumCircleLoader(context, attrs, defStyle);
    init();
  }

  private void init() {
    // Retrieve the label textColor from the label style
    int[] attrsToApply = {android.R.attr.textColor};
    // Only textColor is requested, so index 0 is its slot in the returned array.
    TypedArray a = mContext.obtainStyledAttributes(R.style.Spectrum_Widget_CircleLoaderView_Label,
        attrsToApply);
    if (a.getIndexCount() > 0) {
      mTextColor = a.getColorStateList(0);
      mTextColor = a.getColorStateList(0);
    }
    a.recycle();

    // The listener only logs progress and mode changes under the "CPV" tag.
    spectrumCircleLoader.addListener(new SpectrumCircleLoaderAdapter() {
      @Override
      public void onProgressUpdate(float progress) {
        Log.d("CPV", "onProgressUpdate: " + progress);
      }

      @Override
      public void onModeChanged(boolean isIndeterminate) {
        Log.d("CPV", "onModeChanged: " + (isIndeterminate ? "indeterminate" : "determinate"));
      }
    });

    mTextView = new TextView(mContext);
    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    mTextView.setIncludeFontPadding(false);
    mTextView.setTextColor(mTextColor);

    Typeface itemTypeface = ResourcesCompat.getFont(mContext, R.font.adobe_clean_regular);
    mTextView.setTypeface(itemTypeface);

    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    addView(spectrumCircleLoader);
    addView(mTextView);
    // getDimension returns pixels, and the cast drops any fraction.
    mTextView.setPadding(0, (int) getResources().getDimension(R.dimen.spectrum_circleloader_view_text_gap), 0, 0);
  }

  /**
   * The padding is taken in dp and stored unconverted, so getLabelPadding returns the dp value. It
   * replaces the gap set in init.
   */
  public void setLabelPadding(int padding) {
    mLabelPadding = padding;
    mTextView.setPadding(0, convertToPx(padding), 0, 0);
  }

  public int getLabelPadding() {
    return mLabelPadding;
  }

  public void setProgress(float progress) {
    spectrumCircleLoader.setProgress(progress);
  }

  public float getProgress() {
    return spectrumCircleLoader.getProgress();
  }

  public void setIndeterminate(boolean indeterminate) {
    spectrumCircleLoader.setIndeterminate(indeterminate);
  }

  /**
   * A null label is ignored and the previous text is kept.
   */
  public void setLoaderLabel(String label) {
    if (label != null) {
      mLabel = label;
      mTextView.setText(label);
    }
  }

  public String getLoaderLabel() {
    return mLabel;
  }

  /**
   * Clearing the label's enabled state lets its color state list choose a disabled color.
   */
  public void setDisabled(boolean disabled) {
    mTextView.setEnabled(!disabled);
    spectrumCircleLoader.setDisabled(disabled);
  }

  /**
   * Rounds dp to the nearest pixel: at density 1.5, 3 dp gives 3*1.5+0.5 = 5.0, which casts to 5.
   */
  private int convertToPx(int value) {
    final float scale = mContext.getResources().getDisplayMetrics().density;
    return (int) (value * scale + 0.5f);
  }
}
