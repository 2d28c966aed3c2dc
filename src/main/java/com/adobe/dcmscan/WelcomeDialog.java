/*
 * Title-less welcome dialog that the continue button dismisses. When mentionPermission is false,
 * the body text is replaced with the review screen message once the layout is set.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class WelcomeDialog extends Dialog implements View.OnClickListener {

    private boolean mMentionPermission;

    private TextView mContinueButton;

    public WelcomeDialog(Activity activity, boolean mentionPermission) {
        super(activity);
        mMentionPermission = mentionPermission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_dialog_layout);

        // The layout must contain continue_button, since the listener is set without a null check.
        mContinueButton = (TextView) findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);

        // Adjust dialog body text.
        if (!mMentionPermission) {
            TextView dialogMessage = (TextView) findViewById(R.id.whats_new_msg);
            dialogMessage.setText(R.string.welcome_dialog_body_review_screen);
        }
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored.
    }
}
