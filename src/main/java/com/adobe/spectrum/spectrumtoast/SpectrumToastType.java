/*
 * The four kinds of toast; the enum only names them and holds no data.
 */
package com.adobe.spectrum.spectrumtoast;

/** The kinds of toast: each has its own background, and all but the neutral one an icon and a close button. */
public enum SpectrumToastType {
    NEUTRAL,
    POSITIVE,
    INFO,
    NEGATIVE
}
