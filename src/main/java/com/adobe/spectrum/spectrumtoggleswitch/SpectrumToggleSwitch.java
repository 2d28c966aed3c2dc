/*
 * A SwitchCompat with no behaviour added. The one-argument constructor serves code, and the
 * two-argument one serves layout inflation.
 */
package com.adobe.spectrum.spectrumtoggleswitch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * SpectrumToggleSwitch represents an on/off switch with a label within Spectrum.
 */
public class SpectrumToggleSwitch extends SwitchCompat {

    public SpectrumToggleSwitch(Context context) {
        super(context);
    }

    public SpectrumToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
