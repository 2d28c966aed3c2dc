package com.adobe.libs.buildingblocks.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.adobe.libs.buildingblocks.R;

/**
 * A dialog which shows a simple {@link android.widget.ProgressBar} centered in
 * the view. Unless a {@link BackPressHandler} is passed, this dialog is not
 * cancellable but can be dismissed programmatically by calling
 * {@link #dismiss()}
 */
public class BBProgressView extends Dialog {

	private BackPressHandler mBackPressHandler;

	public BBProgressView(Context context, BackPressHandler handler) {
		super(context);

		// Must come before addContentView, since a window feature cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				R.color.progress_bar_view_background);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		ProgressBar progressBar = new ProgressBar(getContext());
		addContentView(progressBar, params);

		setCanceledOnTouchOutside(false);

		// Without a handler, back press cannot close the dialog. With one, back press cancels it
		// and then calls the handler.
		if (handler != null) {
			mBackPressHandler = handler;
		} else {
			setCancelable(false);
		}
	}

	@Override
	public void onBackPressed() {
		// The dialog is cancelled before the handler runs.
		super.onBackPressed();

		if (mBackPressHandler != null) {
			mBackPressHandler.handleBackPress();
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from starting a search while progress shows.
		return false;
	}

	public static interface BackPressHandler {
		void handleBackPress();
	}

}
