/*
 * Six placements for a coach mark popup; the enum holds no data or behaviour.
 */
package com.adobe.spectrum.spectrumcoachmark;

/** Where a coach mark's popup stands beside the view it points at. */
public enum SpectrumCoachMarkPosition {
    LEFT,
    RIGHT,
    TOPLEFT,
    TOPRIGHT,
    BOTTOMLEFT,
    BOTTOMRIGHT
}
