/*
 * Builds and drives the popup from which the user creates, deletes or picks a saved signature or
 * set of initials, then places the choice as a field in the document viewer. showSignatureMenu
 * stores the activity, context, inflated layout and popup in static fields that every other method
 * reads. It must therefore run before any click handler, startFreeHandIntent or addSignElement.
 * Each row shows either the stored image or a create button that launches FreeHandActivity for a
 * result. getSignatureAndInitial separately refreshes both stored images from the signature
 * repository.
 */
package com.adobe.fas.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.app.ComponentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.adobe.analytics.Analytics.AnalyticsWrapper;
import com.adobe.fas.DataStorage.FASElement;
import com.adobe.fas.Document.FASDocumentViewer;
import com.adobe.fas.PersonalData.FASPersonalDataModelManager;
import com.adobe.fas.PersonalData.FASPersonalDataUtils;
import com.adobe.fas.R;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.network.repository.RepoManager;
import com.adobe.signature.FreeHandActivity;
import com.adobe.signature.SignatureUtils;

public class FASSignatureUtils {
    /**
     * Shared by showSignatureMenu, dismissSignatureMenu and isSignatureMenuOpen.
     */
    private static PopupWindow sSignaturePopUpMenu;

    /**
     * Request codes for startActivityForResult, which tell a signature result apart from an
     * initials result.
     */
    public static final int SELECT_SIGNATURE = 1003;
    public static final int SELECT_INITIALS = 1004;
    /**
     * Intent extra key whose value is FAS_SIGNATURE or FAS_INITIALS.
     */
    private static String FREE_HAND_TYPE = "type";
    /**
     * This and the three fields below are set by showSignatureMenu and read later from click
     * handlers, so they refer to the activity that last opened the menu.
     */
    private static Context mCtx;
    private static View mSignatureLayout;
    private static Activity mActivity;
    private static ViewGroup mParentView;
    private static final String FAS_SIGNATURE = "FASSignature";
    private static final String FAS_INITIALS = "FASInitials";

    /**
     * The onStartLoading methods fire synchronously before a request. The onNew methods fire on
     * each successful response with base64 image data that has already been written to
     * preferences.
     */
    public interface SignatureAssetCallback {
        void onStartLoadingSignature();
        void onStartLoadingInitial();
        void onNewSignature(String base64);
        void onNewInitial(String base64);
    }

    public static void showSignatureMenu(ComponentActivity activity, ViewGroup parentView, float displacementOfIcons) {
        // The cast truncates the displacement toward zero.
        int xOffsetOfSignatureMenu = (int)displacementOfIcons;

        mParentView = parentView;
        mActivity = activity;
        mCtx = activity.getApplicationContext();

        LinearLayout viewGroup = activity.findViewById(R.id.signature_menu);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When R.id.signature_menu exists in the activity, inflate attaches the layout to it and
        // returns that group; otherwise it returns the new layout itself.
        mSignatureLayout = layoutInflater.inflate(R.layout.signature_layout, viewGroup);

        // Always start at the top of the screen
        int yOffsetOfSignatureMenu = 0;

        // On Lollipop, place the menu at the parent's position in the window
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            int[] location = new int[2];
            parentView.getLocationInWindow(location);
            yOffsetOfSignatureMenu = location[1];
        }

        int menuWidth = mCtx.getResources().getDimensionPixelSize(R.dimen.sign_menu_width);
        // The height is two button heights, one row for the signature and one for the initials.
        int menuHeight = mCtx.getResources().getDimensionPixelSize(R.dimen.sign_button_height) * 2;
        sSignaturePopUpMenu = new PopupWindow(mSignatureLayout);
        sSignaturePopUpMenu.setWidth(menuWidth);
        sSignaturePopUpMenu.setHeight(menuHeight);
        sSignaturePopUpMenu.setFocusable(true);

        // Both rows are filled through mSignatureLayout, which must already be set, with true for
        // the signature row and false for the initials row.
        showSignatureSubMenu(true);
        showSignatureSubMenu(false);

        sSignaturePopUpMenu.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        sSignaturePopUpMenu.setElevation(mCtx.getResources().getInteger(R.integer.popupElevation));

        sSignaturePopUpMenu.showAtLocation(parentView, Gravity.TOP, xOffsetOfSignatureMenu, yOffsetOfSignatureMenu);

        AnalyticsWrapper.logView("FormEditor",
                "FormEditor:Signature",
                "FormEditor:Signature",null);

    }

    /**
     * Both the create button and the image row are hidden first, so rerunning this after a delete
     * switches the row between its two states.
     */
    private static void showSignatureSubMenu(boolean type) {
        if(type)
        {
            Button createSignatureButton = mSignatureLayout.findViewById(R.id.createSignature);
            RelativeLayout signatureLayout = mSignatureLayout.findViewById(R.id.signature);
            createSignatureButton.setVisibility(View.GONE);
            signatureLayout.setVisibility(View.GONE);
            // no free hand present and no signature in the sharedpreferences
            if (!SignatureUtils.isFreeHandPresent(true,mCtx) && SharedPreferenceExtKt.getSignature(mCtx) == null) {
                createFreeHandView(createSignatureButton, true);
            } else {
                showFreeHandView(signatureLayout, true);
            }
        }
        else
        {
            Button initialsButton = mSignatureLayout.findViewById(R.id.createInitials);
            RelativeLayout initialsLayout = mSignatureLayout.findViewById(R.id.initials);
            initialsButton.setVisibility(View.GONE);
            initialsLayout.setVisibility(View.GONE);
            if(!SignatureUtils.isFreeHandPresent(false,mCtx) && SharedPreferenceExtKt.getInitial(mCtx) == null)
            {
                createFreeHandView(initialsButton, false);
            }
            else
            {
                showFreeHandView(initialsLayout, false);
            }
        }
    }

    /**
     * Each asset id found in preferences starts a repository load, while a missing id deletes the
     * locally stored image. The signature and the initials are handled independently. The
     * observers stay attached for the lifecycle owner, so every successful emission overwrites the
     * stored data and calls the callback again. Failed or empty responses are ignored.
     */
    public static void getSignatureAndInitial(Context context, LifecycleOwner lifecycleOwner, SignatureAssetCallback callback) {
        String signatureAssetId = SharedPreferenceExtKt.getSignatureAssetId(context);
        String initialAssetId = SharedPreferenceExtKt.getInitialAssetId(context);
        if (signatureAssetId != null) {
            if (callback != null) {
                callback.onStartLoadingSignature();
            }
            RepoManager.signatureRepo.getLiveData(signatureAssetId)
                    .observe(lifecycleOwner, response -> {
                        if (response.isSuccessful() && response.body() != null) {
                            String data = response.body().getImgData();
                            SharedPreferenceExtKt.setSignature(context, data);
                            if (callback != null) {
                                callback.onNewSignature(data);
                            }
                        }
                    });
        } else {
            SharedPreferenceExtKt.deleteSignature(context.getApplicationContext());
        }

        if (initialAssetId != null) {
            if (callback != null) {
                callback.onStartLoadingInitial();
            }
            RepoManager.signatureRepo.getLiveData(initialAssetId)
                    .observe(lifecycleOwner, response -> {
                        if (response.isSuccessful() && response.body() != null) {
                            String data = response.body().getImgData();
                            SharedPreferenceExtKt.setInitial(context, data);
                            if (callback != null) {
                                callback.onNewInitial(data);
                            }
                        }
                    });
        } else {
            SharedPreferenceExtKt.deleteInitial(context.getApplicationContext());
        }
    }

    public static void dismissSignatureMenu() {
        if (sSignaturePopUpMenu != null && sSignaturePopUpMenu.isShowing()) {
            sSignaturePopUpMenu.dismiss();
            // The layout is cleared only when the popup was showing; the popup reference is kept,
            // so isSignatureMenuOpen can still be asked.
            mSignatureLayout = null;
        }
    }

    public static boolean isSignatureMenuOpen() {
        return ((sSignaturePopUpMenu != null) && sSignaturePopUpMenu.isShowing());
    }

    /**
     * Fills a row with the saved preference image, or with a freehand view when there is none, and
     * wires up the delete and place actions.
     */
    private static void showFreeHandView(RelativeLayout signatureLayout, final boolean type) {
        final ImageButton deleteButton;
        String data;
        View signatureView;
        if(type) {
            deleteButton = signatureLayout.findViewById(R.id.deleteSignature);
            data = SharedPreferenceExtKt.getSignature(signatureLayout.getContext());
        } else {
            deleteButton = signatureLayout.findViewById(R.id.deleteInitials);
            data = SharedPreferenceExtKt.getInitial(signatureLayout.getContext());
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete clears both the freehand store and the preference copy. For a signed-in
                // user with online sync, it then sends a profile rebuilt from the personal data
                // set. Finally it rebuilds the row through showSignatureSubMenu.
                SignatureUtils.deleteStoredSignature(mCtx, type);
                if(type)
                    SharedPreferenceExtKt.deleteSignature(mCtx);
                else
                    SharedPreferenceExtKt.deleteInitial(mCtx);
                if (FasAccountManager.isAuthenticated()
                        && SharedPreferenceExtKt.isOnlineSyncEnabled(mCtx)) {

                    FASPersonalDataModelManager modelManager = new FASPersonalDataModelManager(mCtx.getApplicationContext());
                    modelManager.initializeModel(FASPersonalDataUtils.getPersonalDataSet(mCtx.getApplicationContext()));
                    RepoManager.profileRepo.updateAsync(modelManager.getProfileBody(mCtx));
                }
                showSignatureSubMenu(type);
            }
        });


        // already we have signature in the shared preferences
        if (data != null) {
            signatureView = new ImageView(signatureLayout.getContext());
            // Stored data is decoded as base64 with NO_WRAP and drawn as a bitmap.
            byte[] decodedString = Base64.decode(data, Base64.NO_WRAP);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ((ImageView) signatureView).setImageBitmap(decodedByte);

        } else {
            // Only the right offset is multiplied by three. Example: with a menu width of 300, a
            // left offset of 10 and a right offset of 10, the width is 300 - 10 - 30 = 260. The
            // height is the button height minus the top offset.
            signatureView = SignatureUtils.createFreeHandView(
                    (int) mCtx.getResources().getDimension(R.dimen.sign_menu_width) -
                            (int) mCtx.getResources().getDimension(R.dimen.sign_left_offset) -
                            (int) mCtx.getResources().getDimension(R.dimen.sign_right_offset) * 3,
                    (int) mCtx.getResources().getDimension(R.dimen.sign_button_height) -
                            (int) mCtx.getResources().getDimension(R.dimen.sign_top_offset),
                    type, mCtx);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Anchoring the view left of the delete button keeps the image from covering it, and
        // bringToFront keeps the button on top.
        layoutParams.addRule(RelativeLayout.LEFT_OF, deleteButton.getId());
        layoutParams.setMargins((int) mCtx.getResources().getDimension(R.dimen.sign_left_offset),
                (int) mCtx.getResources().getDimension(R.dimen.sign_top_offset),
                0, 0);
        signatureView.setLayoutParams(layoutParams);
        signatureLayout.addView(signatureView);
        signatureLayout.setVisibility(View.VISIBLE);
        deleteButton.bringToFront();
        signatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image places a field of that kind in the document.
                addSignElement(type);
            }
        });
    }

    private static void createFreeHandView(Button createSignatureButton, final boolean type) {
        createSignatureButton.setVisibility(View.VISIBLE);
        createSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On phones the soft keyboard is hidden and the launch is delayed by 100 ms;
                    // on tablets the activity starts at once.
                    if (!SignatureUtils.isTablet(mActivity)) {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startFreeHandIntent(type);
                            }
                        }, 100);

                    } else {
                        startFreeHandIntent(type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void startFreeHandIntent(boolean type) {
        // Dismissing first also clears mSignatureLayout; the request code and the FREE_HAND_TYPE
        // extra tell FreeHandActivity and the result handler which kind is being drawn.
        dismissSignatureMenu();
        Intent intent = new Intent(mCtx, FreeHandActivity.class);
        int signatureId;
        String signatureStr;
        if (type) {
            AnalyticsWrapper.logEvent("Signature:1-ChoseSignType",
                    "Signature:1-ChoseSignType:Sig",
                    "Signature:1-ChoseSignType:Sig",null);
            signatureId = SELECT_SIGNATURE;
            signatureStr = FAS_SIGNATURE;
        } else {
            AnalyticsWrapper.logEvent("Signature:1-ChoseSignType",
                    "Signature:1-ChoseSignType:Init",
                    "Signature:1-ChoseSignType:Init",null);
            signatureId = SELECT_INITIALS;
            signatureStr = FAS_INITIALS;
        }
        intent.putExtra(FREE_HAND_TYPE, signatureStr);
        mActivity.startActivityForResult(intent, signatureId);
    }

    public static void addSignElement(boolean type) {
        FASElement.FASElementType elementType = type ? FASElement.FASElementType.FASElementTypeSignature :
                FASElement.FASElementType.FASElementTypeInitials;
        // Acts only when the menu's activity is a FASDocumentViewer; otherwise nothing is added
        // and the menu stays open.
        if (mActivity instanceof FASDocumentViewer) {
            int defaultHeightValue = (int) mCtx.getResources().getDimension(R.dimen.sign_field_default_height);
            FASDocumentViewer fasDocumentViewer = (FASDocumentViewer) mActivity;
            // The width comes from SignatureUtils for the default field height, and that same
            // height in pixels is passed as the field height.
            int widthOfField = SignatureUtils.getSignatureWidth(defaultHeightValue, type, mCtx);
            float heightOfField = mCtx.getResources().getDimension(R.dimen.sign_field_default_height);
            fasDocumentViewer.addElement(elementType, widthOfField, heightOfField, null);
            dismissSignatureMenu();
        }
    }
}
