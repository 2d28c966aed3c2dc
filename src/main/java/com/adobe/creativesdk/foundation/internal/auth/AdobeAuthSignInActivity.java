/*
 * Builds its whole layout in code and drives the IMS sign-in, sign-up and continuation calls from
 * it. onCreate picks the first screen from the mode and step extras: continuable mode shows a step
 * page, and any other mode shows the form. A submit press checks the fields on the main thread,
 * runs the chosen IMS call on a single background thread, and posts the outcome back to finished.
 * finished then ends the activity, switches to a step page for a continuable error, or shows the
 * error text. end reports once through loginFinished, guarded by mDone, whether it is reached by
 * success or by a back press.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's sign-in screen: asks for what IMS needs (email and password; names to sign up), or shows the step IMS
 * asked for (terms, age, email verification) with a button to continue. Ends with RESULT_OK once signed in, or
 * RESULT_CANCELED when the user backs out; either way the outcome goes out as the login notification.
 */
public class AdobeAuthSignInActivity extends Activity {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_STEP = "step";
    public static final String MODE_SIGN_IN = "sign_in";
    public static final String MODE_SIGN_UP = "sign_up";
    public static final String MODE_APPLE = "apple";
    public static final String MODE_CONTINUABLE = "continuable";

    /**
     * A single thread runs IMS calls one at a time, in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Results come back through this main-looper handler, because views may only be touched on the
     * UI thread.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * The current mode decides both what the screen shows and which IMS call submit makes.
     */
    private String mMode;
    private EditText mEmail, mPassword, mFirstName, mLastName;
    private TextView mTitle, mMessage;
    private Button mSubmit, mToSignUp;
    /**
     * Set by the first call to end, so loginFinished and finish run only once, even if back is
     * pressed after success.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMode = getIntent().getStringExtra(EXTRA_MODE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels: at density 2.0 the padding is 48 px on every side.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(this);
        mTitle.setTextSize(22);
        root.addView(mTitle);
        // The views appear in the order they are added: title, first name, last name, email,
        // password, message, then the buttons.
        mFirstName = field(root, R.string.adobe_csdk_auth_first_name, InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mLastName = field(root, R.string.adobe_csdk_auth_last_name, InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mEmail = field(root, R.string.adobe_csdk_auth_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPassword = field(root, R.string.adobe_csdk_auth_password, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mMessage = new TextView(this);
        root.addView(mMessage);
        mSubmit = new Button(this);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(mSubmit);
        mToSignUp = new Button(this);
        mToSignUp.setText(R.string.adobe_csdk_auth_to_sign_up);
        mToSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to sign-up only changes labels and visibility, so the email and
                // password already typed are kept.
                showForm(MODE_SIGN_UP);
            }
        });
        root.addView(mToSignUp);
        Button cancel = new Button(this);
        cancel.setText(R.string.adobe_csdk_auth_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed, so it reports user-cancelled exactly like the
                // system back key.
                onBackPressed();
            }
        });
        root.addView(cancel);
        setContentView(root);

        String step = getIntent().getStringExtra(EXTRA_STEP);
        if (MODE_CONTINUABLE.equals(mMode)) {
            // A missing step extra falls back to the terms-of-use step; a name that matches no
            // constant makes valueOf throw IllegalArgumentException.
            showStep(step != null ? AdobeAuthErrorCode.valueOf(step) : AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU);
        } else {
            // A null mode gets the sign-in title and button but no sign-up switch, because only
            // the explicit sign-in mode shows that switch.
            showForm(mMode);
        }
    }

    /** The form of a mode; in sign-in mode it offers to create an account instead, as the sign-in page does. */
    private void showForm(String mode) {
        mMode = mode;
        boolean signUp = MODE_SIGN_UP.equals(mode);
        // Apple mode only gets its own title; it shares the sign-in button text and the email and
        // password fields.
        mTitle.setText(signUp ? R.string.adobe_csdk_auth_sign_up_title
                : MODE_APPLE.equals(mode) ? R.string.adobe_csdk_auth_apple_title : R.string.adobe_csdk_auth_sign_in_title);
        mSubmit.setText(signUp ? R.string.adobe_csdk_auth_create_account : R.string.adobe_csdk_auth_sign_in);
        mFirstName.setVisibility(signUp ? View.VISIBLE : View.GONE);
        mLastName.setVisibility(signUp ? View.VISIBLE : View.GONE);
        mToSignUp.setVisibility(MODE_SIGN_IN.equals(mode) ? View.VISIBLE : View.GONE);
    }

    private EditText field(LinearLayout root, int hint, int variation) {
        EditText e = new EditText(this);
        e.setHint(hint);
        // An input variation needs the text class added to take effect; the password variation
        // masks the typed characters.
        e.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        root.addView(e);
        return e;
    }

    private void showStep(AdobeAuthErrorCode step) {
        // Entering continuable mode makes the next submit skip the field check and call
        // continueSignIn instead.
        mMode = MODE_CONTINUABLE;
        mTitle.setText(R.string.adobe_csdk_auth_step_title);
        // Only age and email verification have their own messages; any other code, terms of use
        // included, shows the terms text.
        mMessage.setText(step == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION ? R.string.adobe_csdk_auth_step_age
                : step == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION ? R.string.adobe_csdk_auth_step_email
                : R.string.adobe_csdk_auth_step_tou);
        mSubmit.setText(R.string.adobe_csdk_auth_continue);
        mToSignUp.setVisibility(View.GONE);
        mFirstName.setVisibility(View.GONE);
        mLastName.setVisibility(View.GONE);
        mEmail.setVisibility(View.GONE);
        mPassword.setVisibility(View.GONE);
    }

    private void submit() {
        // Fields and mode are read here on the main thread before the task starts, so a later mode
        // switch cannot change the call already queued.
        final String email = mEmail.getText().toString().trim();
        final String password = mPassword.getText().toString();
        final String mode = mMode;
        // Continuable mode needs no input; the other modes need a non-empty trimmed email and a
        // non-empty password, while the names may stay empty on sign-up.
        if (!MODE_CONTINUABLE.equals(mode) && (email.isEmpty() || password.isEmpty())) {
            mMessage.setText(R.string.adobe_csdk_auth_missing_fields);
            return;
        }
        final String first = mFirstName.getText().toString().trim();
        final String last = mLastName.getText().toString().trim();
        // The button stays disabled until finished runs, so a second tap cannot queue a duplicate
        // call.
        mSubmit.setEnabled(false);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
                AdobeAuthException error = null;
                try {
                    // The continuation uses the token the identity service kept from the step it
                    // asked for.
                    if (MODE_CONTINUABLE.equals(mode)) ims.continueSignIn(ims.getContinuationToken());
                    else if (MODE_SIGN_UP.equals(mode)) ims.signUp(email, password, first, last);
                    else ims.signIn(MODE_APPLE.equals(mode) ? "apple" : null, email, password);
                } catch (AdobeAuthException e) {
                    error = e;
                }
                // A final copy is needed so the posted Runnable can capture the error.
                final AdobeAuthException failure = error;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        finished(failure);
                    }
                });
            }
        });
    }

    private void finished(AdobeAuthException error) {
        // The button is re-enabled on every outcome, so the user can retry or continue.
        mSubmit.setEnabled(true);
        if (error == null) {
            end(RESULT_OK, null);
        } else if (AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().isContinuableError(error.getErrorCode())) {
            showStep(error.getErrorCode());
        } else {
            // Any other error only shows its description; the activity stays open so the user can
            // correct the input and try again.
            mMessage.setText(error.getDescription());
        }
    }

    private void end(int result, AdobeAuthException error) {
        // If back was pressed while a call was still running, the later success lands here and
        // returns without reporting a second time.
        if (mDone) return;
        mDone = true;
        AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().loginFinished(error);
        setResult(result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always ends with a cancel, even while an IMS call is still pending.
        end(RESULT_CANCELED, new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_CANCELLED));
    }
}
