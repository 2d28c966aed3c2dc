/*
 * A listener base class with empty callbacks, so a subclass overrides only the events it wants.
 */
package com.adobe.spectrum.spectrumcircleloader;

/** Told of a circle loader's progress and mode; override what you need. */
public class SpectrumCircleLoaderAdapter {
    public void onProgressUpdate(float progress) {
    }

    public void onModeChanged(boolean isIndeterminate) {
    }
}
