/*
 * A toast built on a Material Snackbar: the Snackbar's own children are replaced by an inflated
 * layout with an icon, text, an action button and a close button. Text, type, action text and
 * action visibility are kept in fields so that init can bind a freshly inflated layout and reapply
 * them. show displays the Snackbar, then before the next draw switches to a wrapped layout if the
 * text takes more than one line. The type chooses the icon, the tint and a style that supplies the
 * background and font.
 */
package com.adobe.spectrum.spectrumtoast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.adobe.spectrum.R;
import com.adobe.spectrum.spectrumbutton.SpectrumButton;
import com.google.android.material.snackbar.Snackbar;

public class SpectrumToast {

    /**
     * The type starts as NEUTRAL, so the first init hides the icon and uses the default style.
     */
    private SpectrumToastType mSpectrumToastType = SpectrumToastType.NEUTRAL;
    private final int DEFAULT_RES = R.style.Spectrum_Widget_Toast_Default;
    private final int POSITIVE_RES = R.style.Spectrum_Widget_Toast_Positive;
    private final int NEGATIVE_RES = R.style.Spectrum_Widget_Toast_Negative;
    private final int INFO_RES = R.style.Spectrum_Widget_Toast_Info;
    /**
     * The Snackbar is created as indefinite; show replaces the duration each time it is called.
     */
    private final Snackbar mSnackbar;
    private String mToastActionText;
    private TextView mToastText;
    private ImageView mToastIcon;
    private LinearLayout mOuterLayout;
    private SpectrumClearButton mClearButton;
    private SpectrumButton mToastAction;
    /**
     * The action button starts hidden; init reapplies this value to each layout it inflates.
     */
    private boolean mDismissActionButton = true;
    private ToastListener mListener;
    private Context mContext;
    private View mSnackView;
    private final Snackbar.SnackbarLayout mLayout;
    private final LayoutInflater mInflater;
    int lineCount;
    /**
     * Set once the wrapped layout has been inflated; the next show then inflates the single-line
     * layout again, so the line count is measured from scratch.
     */
    private boolean flag = false;
    /**
     * Kept so that init can refill the text after the layout is inflated again.
     */
    private String toastText;


    public SpectrumToast(View view, Context context, String toastText) {
        this.mContext = context;
        this.toastText = toastText;
        mSnackbar = Snackbar.make(view, toastText, Snackbar.LENGTH_INDEFINITE);
        mLayout = (Snackbar.SnackbarLayout) mSnackbar.getView();
        // Reapplies the layout's own params once at the first layout pass, then unregisters so it
        // does not run again.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ViewGroup.LayoutParams params = mLayout.getLayoutParams();
                mLayout.setLayoutParams(params);
                mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The Snackbar's built-in text is hidden, and init removes all of the Snackbar's children
        // in any case.
        TextView textView = (TextView) mLayout.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // A transparent Snackbar leaves only the inflated layout's background visible.
        mSnackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        // Inflated with no parent; init attaches it to the Snackbar later.
        mSnackView = mInflater.inflate(R.layout.adobe_spectrum_toast_default, null);
        init();
    }

    /**
     * Must run after mSnackView is assigned: it looks up the views in the current layout,
     * reapplies all stored state, then puts the layout in place of the Snackbar's children.
     */
    private void init() {
        mOuterLayout = mSnackView.findViewById(R.id.layout);
        mToastIcon = mSnackView.findViewById(R.id.toastIcon);
        mClearButton = mSnackView.findViewById(R.id.closeButton);
        mToastText = mSnackView.findViewById(R.id.toastText);
        mToastAction = mSnackView.findViewById(R.id.toastAction);
        // Clicks do nothing until setToastListener is called.
        mToastAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onActionButtonClicked();
                }
            }
        });

        // Clicking the close button only calls onClose; nothing here dismisses the Snackbar.
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClose();
                }

            }
        });

        dismissActionButton(mDismissActionButton);

        mToastText.setText(toastText);

        setType(mSpectrumToastType);

        setActionButtonText(mToastActionText);
        mLayout.removeAllViews();

        mLayout.addView(mSnackView, 0);
    }


    /**
     * Applies the style's background to the outer layout and its font to the text; if the style
     * resolves neither attribute, nothing changes.
     */
    private void setBackground(int res) {
        int[] set = {
                android.R.attr.background,
                android.R.attr.fontFamily,
        };
        TypedArray ta = mContext.obtainStyledAttributes(res, set);
        if (ta.getIndexCount() > 0) {
            Drawable background = ta.getDrawable(0);
            mOuterLayout.setBackground(background);
            int fontId = ta.getResourceId(1, -1);
            Typeface face = ResourcesCompat.getFont(mContext, fontId);
            mToastText.setTypeface(face);
        }
        ta.recycle();
    }

    private void invokeToastWrappedLayout() {
        mSnackView = mInflater.inflate(R.layout.adobe_spectrum_toast_default_wrapped, null);
        init();
    }

    private void invokeToastLayout() {
        mSnackView = mInflater.inflate(R.layout.adobe_spectrum_toast_default, null);
        init();
    }


    public View getToastView() {
        return mSnackbar.getView();
    }


    /**
     * The duration goes straight to the Snackbar, either as one of its LENGTH constants or as a
     * time in milliseconds.
     */
    public void show(int duration) {
        mSnackbar.setDuration(duration);

        mSnackbar.show();

        // If an earlier show left the wrapped layout in place, the single-line layout is restored
        // first, so short text does not stay in the wrapped form.
        if (flag) {

            invokeToastLayout();

        }

        // The listener removes itself first, so it runs once per show; a text that wraps to two or
        // more lines swaps in the wrapped layout and shows again.
        mToastText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    mToastText.getViewTreeObserver().removeOnPreDrawListener(this);
                    int lineCounts = mToastText.getLineCount();

                    if (lineCounts > 1) {
                        invokeToastWrappedLayout();
                        flag = true;
                    }
                    mSnackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    public void dismiss() {
        mSnackbar.dismiss();
    }

    public SpectrumToastType getType() {
        return mSpectrumToastType;
    }

    /**
     * POSITIVE, INFO and NEGATIVE show a white-tinted icon and the close button; any other type
     * hides the icon, uses the default style and leaves the close button's visibility unchanged.
     */
    public void setType(SpectrumToastType toastType) {
        mSpectrumToastType = toastType;
        switch (toastType) {
            case POSITIVE:
                mToastIcon.setImageResource(R.drawable.ic_successmedium);
                mToastIcon.setVisibility(View.VISIBLE);
                mToastIcon.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.spectrum_static_white)));

                mClearButton.setVisibility(View.VISIBLE);
                setBackground(POSITIVE_RES);
                break;
            case INFO:
                mToastIcon.setImageResource(R.drawable.ic_infomedium);
                mToastIcon.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.spectrum_static_white)));

                mToastIcon.setVisibility(View.VISIBLE);
                mClearButton.setVisibility(View.VISIBLE);
                setBackground(INFO_RES);
                break;
            case NEGATIVE:
                mToastIcon.setImageResource(R.drawable.ic_alertmedium);
                mToastIcon.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.spectrum_static_white)));

                mToastIcon.setVisibility(View.VISIBLE);
                mClearButton.setVisibility(View.VISIBLE);
                setBackground(NEGATIVE_RES);
                break;
            default:
                mToastIcon.setVisibility(View.GONE);
                setBackground(DEFAULT_RES);
                break;
        }
    }


    /**
     * The new text is stored for the next inflation, but the single-line or wrapped choice is only
     * remade on the next show.
     */
    public void setText(String text) {
        toastText = text;
        mToastText.setText(text);
    }

    /**
     * True hides the action button; the value is kept so that an inflated layout gets the same
     * visibility.
     */
    public void dismissActionButton(boolean isGone) {
        mDismissActionButton = isGone;
        if (isGone) {
            mToastAction.setVisibility(View.GONE);
        } else {
            mToastAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon is not stored, so a later setType or a new layout inflated by show can replace or
     * hide it.
     */
    public void setIcon(int resource) {
        mToastIcon.setImageResource(resource);
    }


    /**
     * Stored so that init reapplies it after the layout is inflated again; a null value is stored
     * and passed on as it is.
     */
    public void setActionButtonText(String buttonText) {
        mToastActionText = buttonText;
        mToastAction.setText(mToastActionText);
    }

    public void setToastListener(ToastListener listener) {
        mListener = listener;
    }
}
