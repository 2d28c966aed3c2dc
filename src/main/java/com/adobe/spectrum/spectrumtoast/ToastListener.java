/*
 * Callbacks that a toast's owner implements for closing and for the action.
 */
package com.adobe.spectrum.spectrumtoast;

/** Told when the user closes a toast or presses its action. */
public interface ToastListener {
    void onClose();

    void onActionButtonClicked();
}
