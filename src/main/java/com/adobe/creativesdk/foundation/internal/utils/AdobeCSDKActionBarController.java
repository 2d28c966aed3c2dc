/*
 * Static helpers that find the title TextView and the toolbar by id under a caller-supplied root
 * view, then set the title's text, color or typeface or the toolbar's visibility. Nothing is
 * stored between calls, so each one repeats the lookup.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.adobe.creativesdk.foundation.auth.R;

/**
 * <h1>AdobeCSDKActionBarController</h1>
 *
 * Utility class to change the visuals of Custom Actionbar views
 *
 */
public class AdobeCSDKActionBarController
{

    // Change Title
    public static void setTitle(View v, String title)
    {
        TextView tx = (TextView) v.findViewById(R.id.adobe_csdk_actionbar_title);
        // A root without the title view makes the call a no-op.
        if (tx != null)
        {
            tx.setText(title);
        }
    }

    public static void setTitleWithColor(View v, String title, int color)
    {
        //setTitle
        TextView tx = (TextView) v.findViewById(R.id.adobe_csdk_actionbar_title);
        // One lookup serves both the color change and the text change.
        if (tx != null)
        {
            tx.setTextColor(color);
            tx.setText(title);
        }
    }

    public static void changeTextColor(View v, int color)
    {
        TextView tx = (TextView) v.findViewById(R.id.adobe_csdk_actionbar_title);
        if (tx != null)
        {
            tx.setTextColor(color);
        }
    }

    public static View getTextView(View v)
    {
        return  v.findViewById(R.id.adobe_csdk_actionbar_title);
    }

    public static void setTypeface(View v, Typeface typeface)
    {
        final TextView tx = (TextView) v.findViewById(R.id.adobe_csdk_actionbar_title);

        tx.setTypeface(typeface);
    }

    public static void setVisible(View v, boolean visible)
    {
        // A null root, or a root lacking the toolbar, leaves everything unchanged.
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
                    // GONE, not INVISIBLE, so a hidden toolbar gives up its layout space.
                    visibility = View.GONE;
                }

                ab.setVisibility(visibility);
            }
        }
    }
}
