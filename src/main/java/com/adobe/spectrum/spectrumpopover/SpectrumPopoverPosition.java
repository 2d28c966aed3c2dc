/*
 * Four placements of a popover relative to its target, with no data attached.
 */
package com.adobe.spectrum.spectrumpopover;

/** Where a popover stands beside the view it points at. */
public enum SpectrumPopoverPosition {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
