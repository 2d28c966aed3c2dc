/*
 * Shows a title-less dialog with an indeterminate progress bar over the splash background color.
 * Touching outside the dialog never dismisses it. Whether a back press cancels the dialog depends
 * on whether a handler was passed in.
 */
package com.adobe.libs.services.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.adobe.libs.buildingblocks.R;

public class SVSplashScreenProgressBar extends Dialog {

    public interface BackPressHandler {
        void handleBackPress();
    }

    private BackPressHandler mBackPressHandler;

    public SVSplashScreenProgressBar(final Context context, final BackPressHandler backPressHandler) {
        super(context);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.progress_bar_view_background);

        LayoutInflater layoutInflater = getLayoutInflater();
        RelativeLayout mainView = (RelativeLayout) layoutInflater
                .inflate(com.adobe.libs.services.R.layout.progress_layout_splashscreen, null);
        setContentView(mainView);
        setCanceledOnTouchOutside(false);

        View bar = findViewById(com.adobe.libs.services.R.id.indeterminateBar);
        bar.setVisibility(View.VISIBLE);

        // With a handler, the dialog stays cancelable, so back cancels it and then calls the
        // handler. Without one, back does nothing.
        if (backPressHandler != null) {
            mBackPressHandler = backPressHandler;
        } else {
            setCancelable(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mBackPressHandler != null) {
            mBackPressHandler.handleBackPress();
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
