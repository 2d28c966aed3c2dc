/*
 * An image button with no behaviour of its own. Its three constructors pass straight to
 * AppCompatImageButton, and layout inflation calls the two-argument one with the XML attributes.
 */
package com.adobe.spectrum.spectrumtoast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** The toast's close button: the cross icon of its layout, clicked to close the toast. */
public class SpectrumClearButton extends AppCompatImageButton {
    public SpectrumClearButton(Context context) {
        super(context);
    }

    public SpectrumClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpectrumClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
