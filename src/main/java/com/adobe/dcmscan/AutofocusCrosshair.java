/*
 * Shows a focus crosshair by setting a drawable as the view's background in showStart, and removes
 * it by clearing the background.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AutofocusCrosshair extends View {

    public AutofocusCrosshair(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private void setDrawable(int drawableR) {
        setBackgroundResource(drawableR);
    }

    public void showStart() {
        setDrawable(R.drawable.focus_crosshair);
    }

    public void clear() {
        setBackground(null);
    }
}
