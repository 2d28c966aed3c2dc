/*
 * Static helpers that look up the title button and the toolbar by id inside a caller-supplied root
 * view and change the title's text, color or typeface or the toolbar's visibility. No fields are
 * kept, so each call repeats its own lookup and calls may come in any order.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.spectrum.spectrumactionbutton.SpectrumActionButton;

public class AdobeAuthActionBarController
{


    // Change Title
    public static void setTitle(View v, String title)
    {
        SpectrumActionButton  tx = (SpectrumActionButton ) v.findViewById(R.id.adobe_csdk_ux_auth_actionbar_title);
        // When the root holds no title view, the call does nothing instead of failing.
        if (tx != null)
        {
            tx.setText(title);
        }
    }

    public static void setTitleWithColor(View v, String title, int color)
    {
        //setTitle
        SpectrumActionButton  tx = (SpectrumActionButton ) v.findViewById(R.id.adobe_csdk_ux_auth_actionbar_title);
        if (tx != null)
        {
            tx.setTextColor(color);
            tx.setText(title);
        }
    }

    public static void changeTextColor(View v, int color)
    {
        SpectrumActionButton  tx = (SpectrumActionButton ) v.findViewById(R.id.adobe_csdk_ux_auth_actionbar_title);
        if (tx != null)
        {
            tx.setTextColor(color);
        }
    }

    public static View getTextView(View v)
    {
        // The view is returned uncast, so callers get it whatever its class; the result is null if
        // the id is absent.
        return  v.findViewById(R.id.adobe_csdk_ux_auth_actionbar_title);
    }

    public static void setTypeface(View v, Typeface typeface)
    {
        final SpectrumActionButton  tx = (SpectrumActionButton ) v.findViewById(R.id.adobe_csdk_ux_auth_actionbar_title);

        tx.setTypeface(typeface);
    }

    public static void setVisible(View v, boolean visible)
    {
        if (v != null)
        {
            Toolbar ab = (Toolbar) v.findViewById(R.id.adobe_csdk_actionbar_toolbar_loki);
            if (ab != null)
            {
                int visibility;
                if (visible)
                {
                    visibility = View.VISIBLE;
                } else
                {
                    // GONE rather than INVISIBLE frees the toolbar's layout space, so
                    // visible=false both hides the toolbar and collapses its height.
                    visibility = View.GONE;
                }

                ab.setVisibility(visibility);
            }
        }
    }
}
