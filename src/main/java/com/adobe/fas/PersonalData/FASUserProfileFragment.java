/*
 * Shows the user's personal data as sections of label and value rows built at runtime, lets the
 * user edit values, add custom label/value fields and delete custom rows by long press. It saves
 * changes locally and, when signed in with online sync on, to the server. onResume builds the
 * model once and calls resetView, which runs publishView, getPersonalDataSectionView, createRow
 * and createEditText. Each value EditText carries its model element as its tag, and losing focus
 * writes the typed text into that element and sets mIsModelDirty. updateModel persists only while
 * that flag is set, so callers clear focus or commit pending input before calling it. When hosted
 * by FASDocumentViewer the screen starts read-only, with an Edit/Done button, and tapping a filled
 * row inserts its text into the document.
 */
package com.adobe.fas.PersonalData;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.adobe.analytics.Analytics.AnalyticsWrapper;
import com.adobe.fas.Document.FASDocumentViewer;
import com.adobe.fas.R;
import com.adobe.fas.Util.FASSignatureUtils;
import com.adobe.fas.Util.FASUtils;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.network.repository.RepoManager;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FASUserProfileFragment extends Fragment {
    /**
     * Argument key read in onCreate; when true, a successful server sync makes the fragment press
     * back after UPDATE_THEN_CLOSE_DELAY_MS milliseconds.
     */
    public static final String KEY_UPDATE_THEN_CLOSE = "updateThenClose";
    public static final int UPDATE_THEN_CLOSE_DELAY_MS = 1500;

    private ImageView ivCloud;
    private ProgressBar pbCloudSync;
    private TextView tvEmail;
    private LinearLayout llOnlineBar;

    /**
     * Set whenever an element is added, changed or removed, or when server data is merged;
     * updateModel writes only while it is true and always clears it, and removeDeleteMode uses it
     * to decide whether to persist and redraw.
     */
    private boolean mIsModelDirty = false;
    private FASPersonalDataModelManager userAccountModel;
    /**
     * The EditText that currently holds focus, or null; mode changes hide its keyboard and clear
     * its focus so its focus-loss handler commits the typed text first.
     */
    private View mViewWithFocus = null;
    /**
     * Non-null exactly while delete mode is on: enterDeleteMode sets it and removeDeleteMode sets
     * it back to null, and onResume skips the rebuild while it is set.
     */
    private Button mDeleteButton = null;
    // Add the delete key into the List
    private ArrayList<String> mDeleteKeyList = new ArrayList<String>();
    /**
     * The row currently highlighted for deletion; it is set together with the key list and cleared
     * together with it, so a non-empty list implies this is non-null.
     */
    private View mViewOnCABselection = null;
    /**
     * True only inside the editable branch of onLongPress, so a focus gained during that window
     * does not leave delete mode again.
     */
    private boolean mIsLongClicked = false;
    /**
     * Starts true and is set false in onViewCreated when hosted by the document viewer; createRow
     * and createEditText read it, so rows must be rebuilt or re-enabled after it changes.
     */
    private boolean mInEditableMode = true;
    /**
     * The layout last built for the custom section; saveCustomOnClick makes it visible because an
     * empty custom section is hidden.
     */
    private LinearLayout mCustomFieldHeader = null;
    /**
     * Set by resetView to the last section index, so the last section is handled as the custom
     * one; for example five sections give index 4.
     */
    private int mCustomSectionIndex = 0;
    private Activity mActivityContext = null;
    private boolean closeSelfAfterUpdate = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment never closes itself after a sync.
        if (getArguments() != null) {
            closeSelfAfterUpdate = getArguments().getBoolean(KEY_UPDATE_THEN_CLOSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_user_profile, container, false);
        AnalyticsWrapper.logView("Profile", "Profile:create", "Profile:create", null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivityContext = getActivity();
        EditText keyView = view.findViewById(R.id.txtKey);
        EditText valueView = view.findViewById(R.id.txtValue);
        ivCloud = view.findViewById(R.id.ivCloud);
        pbCloudSync = view.findViewById(R.id.pbCloudSync);
        tvEmail = view.findViewById(R.id.tvEmail);
        llOnlineBar = view.findViewById(R.id.llOnlineBar);

        // Shared by the add-field label and value boxes: gaining focus records the box, sets its
        // cursor drawable and leaves delete mode, while losing focus forgets it.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText focusedEditText = (EditText) v;
                    setCursorColor(focusedEditText);
                    mViewWithFocus = v;
                    removeDeleteMode();
                } else {
                    mViewWithFocus = null;
                }
            }
        };
        keyView.setOnFocusChangeListener(onFocusChangeListener);
        valueView.setOnFocusChangeListener(onFocusChangeListener);
        // Inside the document viewer the screen starts read-only until the Edit button is pressed.
        if (allowEditableModeButtons()) {
            mInEditableMode = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync bar and the server fetch run only for a signed-in user with online sync
        // enabled; otherwise only local data is shown.
        if (FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(getActivity())) {
            llOnlineBar.setVisibility(View.VISIBLE);
            tvEmail.setText(FasAccountManager.getEmail());
            syncProfile();
        } else {
            llOnlineBar.setVisibility(View.GONE);
        }
        // Runs on every resume so the Edit button's tag again decides whether the add-field
        // controls are enabled.
        View rootView = getActivity().findViewById(R.id.fragUserInfo);
        setEditableMode(rootView);
        // The view that held focus when the fragment paused loses its focus listener and is
        // forgotten, so a later focus change on it runs no handler.
        if (mViewWithFocus != null) {
            mViewWithFocus.setOnFocusChangeListener(null);
            mViewWithFocus = null;
        }
        // While delete mode is on the rows are not rebuilt, which keeps the current selection; the
        // model is created only once per fragment, and a missing data file when creating the set
        // is only logged.
        if (mDeleteButton == null) {
            if (userAccountModel == null) {
                userAccountModel = new FASPersonalDataModelManager(getActivity().getApplicationContext());
                try {
                    FASPersonalDataUtils.createPersonalDataSet(userAccountModel.getKeyValueSet(), getActivity().getApplicationContext());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            resetView();
        }
    }

    /**
     * Swaps the cloud icon for a spinner and observes the profile LiveData with this fragment as
     * lifecycle owner; each emission restores the icon, and a failed response or empty body shows
     * the offline icon and leaves local data untouched.
     */
    private void syncProfile() {
        ivCloud.setVisibility(View.GONE);
        pbCloudSync.setVisibility(View.VISIBLE);
        RepoManager.profileRepo.getLiveData().observe(this, response -> {
            ivCloud.setVisibility(View.VISIBLE);
            pbCloudSync.setVisibility(View.GONE);
            if (!response.isSuccessful() || response.body() == null) {
                ivCloud.setImageResource(R.drawable.ic_cloud_off);
                return;
            }
            // Marked dirty before merging so the next updateModel stores the merged profile
            // locally and sends it back to the server.
            mIsModelDirty = true;
            ivCloud.setImageResource(R.drawable.ic_cloud_gray);
            userAccountModel.initializeModel(FASPersonalDataUtils.getPersonalDataSet(getActivity().getApplicationContext()));
            userAccountModel.mergeServerProfileToLocal(getActivity().getApplicationContext(), response.body());
            resetView();
            FASSignatureUtils.getSignatureAndInitial(getActivity(), getActivity(), null);
            if (closeSelfAfterUpdate) {
                // The delayed close checks that the fragment is still attached and visible,
                // because the user may have left during the 1.5 second wait.
                new Handler().postDelayed(() -> {
                    if (isAdded() && isVisible() && getUserVisibleHint()) {
                        getActivity().onBackPressed();
                    }
                }, UPDATE_THEN_CLOSE_DELAY_MS);
            }
        });
    }

    /**
     * Re-initializes the model from the stored data set before redrawing, which is why
     * toggleEditMode and removeDeleteMode call updateModel first; unsaved in-memory edits would
     * otherwise not be shown.
     */
    private void resetView() {
        userAccountModel.initializeModel(FASPersonalDataUtils.getPersonalDataSet(getActivity().getApplicationContext()));
        mCustomSectionIndex = userAccountModel.size() - 1;
        publishView(getActivity().findViewById(R.id.fragUserInfo));
    }

    /**
     * This method will publish the views on the layout
     *
     * @param rootView
     */
    public void publishView(View rootView) {
        LinearLayout linearLayoutAllDetails = rootView.findViewById(R.id.userDetail);
        // If the view rendered once, it needs the following lines to clear the view. Otherwise the view will appear
        // twice
        linearLayoutAllDetails.removeAllViews();
        for (int index = 0; index < userAccountModel.size(); index++) {
            // Each section is drawn as a LinearLayout vertically
            linearLayoutAllDetails.addView(getPersonalDataSectionView(index));
        }
        // The listener is replaced on each publish, so repeated redraws leave one handler on the
        // add button.
        LinearLayout btnSaveCustom = rootView.findViewById(R.id.btnSaveCustom);
        btnSaveCustom.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 saveCustomOnClick(v);
                                             }
                                         }
        );

        // The add-field container is shown only in editable mode.
        if (mInEditableMode) {
            mActivityContext.findViewById(R.id.customFieldContainer).setVisibility(View.VISIBLE);
        } else {
            mActivityContext.findViewById(R.id.customFieldContainer).setVisibility(View.GONE);
        }
    }

    /**
     * First commits any entry still open in the add-field controls, then reopens them for a new
     * entry; all value fields lose focusability during the animation time, and afterwards the
     * scroll view jumps to the bottom and the fields are made focusable again.
     */
    private void saveCustomOnClick(View button) {
        if (mCustomFieldHeader != null) {
            mCustomFieldHeader.setVisibility(View.VISIBLE);
        }

        addNewCustomFields();
        mActivityContext.findViewById(R.id.customFieldControls).setVisibility(View.VISIBLE);
        setCustomEnterLabelProperties();
        enableAllViews((LinearLayout) mActivityContext.findViewById(R.id.userDetail), false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ScrollView) mActivityContext.findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_DOWN);
                enableAllViews((LinearLayout) mActivityContext.findViewById(R.id.userDetail), true);
            }
        }, getResources().getInteger(R.integer.user_profile_animation_time));
    }

    /**
     * Walks the tree from the last child backwards and recurses into groups; for each EditText,
     * child 0 of the same parent is taken as its label, as createRow lays rows out. Enabling
     * clears the field's click listener and restores the label colour, and the Date row is skipped
     * for focus so it stays non-focusable.
     */
    private void enableAllViews(ViewGroup layout, boolean enable) {
        for (int childIndex = layout.getChildCount() - 1; childIndex >= 0; childIndex--) {
            View child = layout.getChildAt(childIndex);
            if (child instanceof ViewGroup) {
                enableAllViews((ViewGroup) child, enable);
            } else if (child != null) {
                if (child instanceof EditText) {
                    if (enable == true) {
                        child.setOnClickListener(null);
                        TextView textView = (TextView) layout.getChildAt(0);
                        textView.setTextColor(getResources().getColor(R.color.user_profile_dark_text_color));
                    }
                    if (!((TextView) layout.getChildAt(0)).getText().toString().equals(getString(R.string.Date))) {
                        child.setFocusableInTouchMode(enable);
                        child.setFocusable(enable);
                    }
                }
            }
        }
    }

    // Method to add new custom fields and save into the model
    private void addNewCustomFields() {
        // Acts only while the add-field controls are visible; a successful add hides them, so a
        // second call from focus, long press or pause adds nothing.
        if (mActivityContext.findViewById(R.id.customFieldControls).getVisibility() == View.VISIBLE) {
            EditText keyView = mActivityContext.findViewById(R.id.txtKey);
            EditText value = mActivityContext.findViewById(R.id.txtValue);

            // A blank label adds nothing but still clears both boxes and hides the controls.
            if (!keyView.getText().toString().trim().equals("")) {
                // A label that, once trimmed, matches an existing key shows a toast and returns
                // early, leaving the typed text and open controls in place.
                if (userAccountModel.containsKey(keyView.getText().toString().trim())) {
                    Toast.makeText(mActivityContext.getApplicationContext(), getResources().getString(R.string.duplicate_alert),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mIsModelDirty = true;
                FASPersonalDataElement e = new FASPersonalDataElement(FASPersonalDataElement.FASPersonalDataType.FASString,
                        keyView.getText().toString(), value.getText().toString().trim());
                userAccountModel.addCustomElement(e);

                // Add custom field into the Custom section
                LinearLayout userDetail = (LinearLayout) mActivityContext.findViewById(R.id.userDetail);
                // The last child of the detail list is the custom section, because publishView
                // adds sections in model order and the custom one is last.
                LinearLayout customFieldGroup = (LinearLayout) userDetail.getChildAt(userDetail.getChildCount() - 1);
                // The custom section is hidden while empty, so it is shown again once it gets its
                // first row.
                customFieldGroup.setVisibility(View.VISIBLE);
                RelativeLayout customFieldRow = createRow(e);
                customFieldRow.setTag(e.getKey());
                customFieldRow.setLongClickable(true);
                customFieldRow.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onLongPress(v);
                    }
                });
                customFieldGroup.addView(customFieldRow);
                customFieldGroup.addView(getSeparatorLine());
                // Saves at once, since mIsModelDirty was just set above.
                updateModel();
            }
            keyView.setText("");
            value.setText("");
            mActivityContext.findViewById(R.id.customFieldControls).setVisibility(View.GONE);
        }
    }

    // Set the label text properties
    private void setCustomEnterLabelProperties() {
        EditText labelEditItem = (EditText) mActivityContext.findViewById(R.id.txtKey);
        // Each call adds another watcher to the same label box.
        labelEditItem.addTextChangedListener(new TextWatcher() {
            // the value field is enabled only while a label is entered
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                EditText value = (EditText) mActivityContext.findViewById(R.id.txtValue);
                if (c.length() == 0) {
                    value.setEnabled(false);
                } else {
                    value.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable c) {
            }
        });
        // Focuses the label box and opens the keyboard so the user can type the new label right
        // away.
        labelEditItem.requestFocus();
        FASUtils.showKeyboard(labelEditItem, mActivityContext);
    }

    /**
     * Only for the document viewer host; the Edit button's tag holds the mode, and a tag equal to
     * the edit string means read-only, so the add-field controls stay disabled.
     */
    private void setEditableMode(View rootView) {
        if (allowEditableModeButtons()) {
            rootView.findViewById(R.id.userCustom).setEnabled(false);
            Button editButton = rootView.findViewById(R.id.profile_edit);
            editButton.setVisibility(View.VISIBLE);
            if (editButton.getTag().equals(getResources().getString(R.string.profile_edit))) {
                enableCustomField(false);
            } else {
                enableCustomField(true);
            }
            editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleEditMode(v);
                }
            });
        }
    }

    /**
     * Hides the keyboard and clears focus first so the focused field's focus-loss handler writes
     * its text into the model before anything is saved.
     */
    private void toggleEditMode(View v) {
        hideSoftInput(mViewWithFocus);
        if (mViewWithFocus != null && mViewWithFocus.hasFocus()) {
            mViewWithFocus.clearFocus();
        }
        Button editButton = (Button) v;
        // Edit to Done: enters editable mode and makes the existing value fields focusable without
        // a rebuild.
        if (editButton.getTag().equals(getResources().getString(R.string.profile_edit))) {
            editButton.setTag(getResources().getString(R.string.profile_done));
            editButton.setText(getResources().getString(R.string.profile_done));
            mInEditableMode = true;
            enableCustomField(true);
            enableAllViews((LinearLayout) mActivityContext.findViewById(R.id.userDetail), true);
        } else {
            // Done to Edit: leaves editable mode, commits any pending custom entry, ends delete
            // mode, saves and rebuilds so rows pick up read-only focus and click forwarding.
            mInEditableMode = false;
            addNewCustomFields();
            editButton.setTag(getResources().getString(R.string.profile_edit));
            editButton.setText(getResources().getString(R.string.profile_edit));
            if (mDeleteButton != null) {
                removeDeleteMode();
            }
            enableCustomField(false);
            updateModel();
            resetView();
        }
    }

    /**
     * Enables or disables the label box, value box and add button together and shows the container
     * only when enabling.
     */
    private void enableCustomField(boolean boolValue) {
        mActivityContext.findViewById(R.id.txtKey).setEnabled(boolValue);
        mActivityContext.findViewById(R.id.txtValue).setEnabled(boolValue);
        mActivityContext.findViewById(R.id.btnSaveCustom).setEnabled(boolValue);
        if (boolValue) {
            mActivityContext.findViewById(R.id.customFieldContainer).setVisibility(View.VISIBLE);
        } else {
            mActivityContext.findViewById(R.id.customFieldContainer).setVisibility(View.GONE);
        }
    }

    /**
     * This method will publish a single section block of a user info model.
     *
     * @param index
     */
    public LinearLayout getPersonalDataSectionView(int index) {
        // Builds one vertical block: a styled header with the section name, then one row per
        // element, each tagged with its element key.
        FASPersonalDataSection groupObject = userAccountModel.getSection(index);
        LinearLayout groupLinearLayout = new LinearLayout(getActivity());
        groupLinearLayout.setOrientation(LinearLayout.VERTICAL);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        groupLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // add header title like address, phone number, etc.
        int height_size = getResources().getDimensionPixelSize(R.dimen.profile_section_header_height);
        TextView sectionName = new TextView(getActivity());
        sectionName.setLayoutParams(new ViewGroup.LayoutParams(width, height_size));
        sectionName.setBackgroundColor(getResources().getColor(R.color.groupHeaderColor));
        sectionName.setTextColor(getResources().getColor(R.color.gridview_filename_color));
        String groupName = groupObject.getGroupName();
        setProfileLabelText(sectionName, groupName);
        float heightOfTitle = getResources().getDimension(R.dimen.groupHeaderSize);
        sectionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightOfTitle);
        sectionName.setTypeface(Typeface.create(getString(R.string.sans_serif_light), Typeface.BOLD));
        sectionName.setGravity(Gravity.CENTER_VERTICAL);
        sectionName.setPadding(getResources().getDimensionPixelSize(R.dimen.section_row_item_left_padding), 0, 0, 0);
        groupLinearLayout.addView(sectionName);

        for (int elementIndex = 0; elementIndex < userAccountModel.getSectionSize(index); elementIndex++) {
            FASPersonalDataElement dataElement = groupObject.getDataElement(elementIndex);
            RelativeLayout row = createRow(dataElement);
            row.setTag(dataElement.getKey());
            // Compares the raw group name, not the localized header text, to decide which rows may
            // be long-pressed for deletion.
            if (groupObject.getGroupName().equals("Custom")) {
                row.setLongClickable(true);
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onLongPress(v);
                    }
                });
            }
            groupLinearLayout.addView(row);
            // All three operands use non-short-circuit |, so every check is evaluated; a separator
            // follows every row except the last of a section, unless this is the custom section,
            // or the custom section is empty and directly follows this one. For example with three
            // sections and an empty custom section at index 2, section 1 gets a separator after
            // every row, including its last.
            if ((elementIndex + 1) < userAccountModel.getSectionSize(index)
                    | (mCustomSectionIndex == index | (userAccountModel.getSectionSize(mCustomSectionIndex) == 0 && mCustomSectionIndex == (index + 1)))) {
                groupLinearLayout.addView(getSeparatorLine());
            }
        }
        // Remember the custom section and hide it while it is empty
        if (mCustomSectionIndex == index) {
            if (userAccountModel.getSectionSize(index) == 0) {
                groupLinearLayout.setVisibility(View.GONE);
            }
            mCustomFieldHeader = groupLinearLayout;
        }
        return groupLinearLayout;
    }

    /**
     * Commits any pending custom entry and drops focus so edits are kept; in editable mode it
     * enters delete mode and makes this row the single selection.
     */
    private boolean onLongPress(View view) {
        addNewCustomFields();
        if (mViewWithFocus != null && mViewWithFocus.hasFocus()) {
            hideSoftInput(mViewWithFocus);
            mViewWithFocus.clearFocus();
        }
        // Only in the editable mode
        if (mInEditableMode) {
            mIsLongClicked = true;
            // Enter into the delete Mode
            if (mDeleteButton == null) {
                enterDeleteMode();
            }
            // Clean the Delete List and background View
            if (mDeleteKeyList.size() > 0) {
                mDeleteKeyList.clear();
                mViewOnCABselection.setBackgroundColor(getResources().getColor(R.color.transparent));
                mViewOnCABselection = null;
            }
            // Set the new selected View and highlight its background
            view.setSelected(true);
            view.setBackgroundColor(getResources().getColor(R.color.profile_custom_row_long_press));
            if (!mDeleteKeyList.contains((String) view.getTag())) {
                mDeleteKeyList.add((String) view.getTag());
            }
            mViewOnCABselection = view;
            mIsLongClicked = false;
        }
        // Always consumes the long press, so no click follows, even in read-only mode where
        // nothing is selected.
        return true;
    }

    /**
     * Does nothing for null, and any exception while reaching the input service is swallowed.
     */
    private void hideSoftInput(View v) {
        if (v != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Each row is a RelativeLayout with the label as child 0 on the left and the value EditText as
     * child 1 on the right; onRowClick, enableAllViews and setRowElementColor rely on that order.
     * Types not listed in the switch get only a label.
     */
    private RelativeLayout createRow(FASPersonalDataElement dataElement) {
        // Set RelativeLayout row properties
        RelativeLayout row = new RelativeLayout(getActivity());
        int height_size = getResources().getDimensionPixelSize(R.dimen.profile_row_height);
        RelativeLayout.LayoutParams rowProperties = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, height_size);

        // Set TextView for each row label properties
        TextView rowTextView = new TextView(getActivity());
        String thisLabel = dataElement.getElementLabel();
        setProfileLabelText(rowTextView, thisLabel);
        rowTextView.setTextColor(getResources().getColor(R.color.user_profile_dark_text_color));
        float label_text = getResources().getDimension(R.dimen.labelTextSize);
        rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, label_text);
        rowTextView.setTypeface(Typeface.create(getString(R.string.sans_serif_light), Typeface.NORMAL));
        rowTextView.setGravity(Gravity.CENTER_VERTICAL);

        rowProperties.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rowProperties.setMargins(getResources().getDimensionPixelSize(R.dimen.section_row_item_left_padding), 0, 0, 0);
        row.addView(rowTextView, rowProperties);

        // In read-only mode labels of empty values are dimmed.
        if (!mInEditableMode && dataElement.getElementValue().toString().equals("")) {
            rowTextView.setTextColor(getResources().getColor(R.color.user_profile_dark_text_disabled_color));
        }

        RelativeLayout.LayoutParams editProperties = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, height_size);
        editProperties.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editProperties.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.section_row_item_right_padding), 0);
        // Set EditText row properties
        switch (dataElement.getElementType()) {
            case FASString:
                EditText stringEdit = createEditText(dataElement);
                stringEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                stringEdit.setLayoutParams(editProperties);
                row.addView(stringEdit, editProperties);
                break;
            case FASNumber:
                EditText numberEdit = createEditText(dataElement);
                numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                row.addView(numberEdit, editProperties);
                break;
            case FASPhoneNumber:
                EditText phoneNumberEdit = createEditText(dataElement);
                phoneNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                row.addView(phoneNumberEdit, editProperties);
                break;
            case FASDate:
                // Set the date format based on Local setting.
                EditText dateEdit = createEditText(dataElement);
                // The row labelled with the localized Date string is filled with today's date in
                // the device's short date pattern and made non-focusable, so it cannot be typed
                // into; it is recomputed on every rebuild.
                dateEdit.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                if (rowTextView.getText().toString().equals(getString(R.string.Date))) {
                    rowTextView.setTextColor(getResources().getColor(R.color.user_profile_dark_text_color));
                    try {
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(mActivityContext
                                .getApplicationContext());
                        String dateFormat = sdf.toLocalizedPattern();
                        SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat);
                        dateEdit.setText(sdf2.format(c.getTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dateEdit.setFocusableInTouchMode(false);
                    dateEdit.setFocusable(false);
                }
                row.addView(dateEdit, editProperties);
                break;
            default:
                break;
        }
        // The whole row is clickable and forwards to onRowClick.
        row.setBackground(this.getResources().getDrawable(R.drawable.ripple_rectangle_gray_over_white));
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onRowClick(view);
            }
        });
        return row;
    }

    /**
     * Uses the localized string when the lookup returns a non-empty one and otherwise shows the
     * label as stored, as for user-typed custom labels.
     */
    private void setProfileLabelText(TextView labelTextView, String predefinedLableString) {
        if (FASPersonalDataUtils.getLocalizedString(
                predefinedLableString, getActivity().getApplicationContext()).length() > 0) {
            labelTextView
                    .setText(FASPersonalDataUtils
                            .getLocalizedString(predefinedLableString, getActivity().getApplicationContext()));
        } else {
            labelTextView.setText(predefinedLableString);
        }
    }

    /**
     * In editable mode it focuses the value field, opens the keyboard and forwards the click to
     * it; in read-only mode a filled value is highlighted and inserted into the document, while an
     * empty one presses Edit first.
     */
    private void onRowClick(View view) {
        if (mInEditableMode) {
            RelativeLayout parent = (RelativeLayout) view;
            parent.getChildAt(1).requestFocus();
            if (parent.getChildAt(1) instanceof EditText) {
                // Show the soft keyboard
                InputMethodManager im = (InputMethodManager) mActivityContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(parent.getChildAt(1), InputMethodManager.SHOW_IMPLICIT);
            }
            parent.getChildAt(1).callOnClick();
        } else {
            RelativeLayout parent = (RelativeLayout) view;
            if (parent.getChildAt(1) instanceof EditText) {
                EditText editText = (EditText) parent.getChildAt(1);
                if (editText.getText().length() > 0) {
                    parent.setBackgroundColor(getResources().getColor(R.color.accentColor));
                    addTextToDocument(editText.getText().toString());
                } else {
                    // Trigger the click on the Edit Button when user clicks on an Add Text
                    ((Button) mActivityContext.findViewById(R.id.profile_edit)).performClick();
                    editText.requestFocus();
                    // Show the soft keyboard
                    InputMethodManager im = (InputMethodManager) mActivityContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(parent.getChildAt(1), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    // Method to create the EditText Box
    private EditText createEditText(final FASPersonalDataElement textEle) {
        // Builds a single-line, right-aligned, borderless field whose focusability follows
        // mInEditableMode at build time.
        EditText editText = new EditText(getActivity());
        editText.setHorizontallyScrolling(true);
        editText.setMaxWidth(getResources().getInteger(R.integer.user_profile_edit_text_width));
        editText.setMaxLines(1);
        float edit = getResources().getDimension(R.dimen.textViewTextSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit);
        editText.setTypeface(Typeface.create(getString(R.string.sans_serif_light), Typeface.NORMAL));
        editText.setFocusableInTouchMode(mInEditableMode);
        editText.setFocusable(mInEditableMode);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // createRow sets the type-specific input type afterwards, replacing this one.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        editText.setTextColor(getResources().getColor(R.color.blue));
        textEle.setViewId(editText.getId());
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        editText.setPadding(0, 0, 0, 0); // Clean padding area
        String labelString = getResources().getString(R.string.add_hint_text) + " "
                + FASPersonalDataUtils.getLocalizedString(textEle.getElementLabel(), getActivity().getApplicationContext());
        // An empty value shows the localized add hint with the label; otherwise the stored value
        // is shown.
        if (textEle.getElementValue().toString().equals("")) {
            editText.setHint(labelString);
        } else {
            editText.setText((String) textEle.getElementValue());
        }
        // The minimum width is measured from the hint string, so empty and filled fields keep room
        // for it.
        Rect bounds = new Rect();
        Paint textPaint = editText.getPaint();
        textPaint.getTextBounds(labelString, 0, labelString.length(), bounds);
        editText.setMinWidth(bounds.width());
        // For editing the Data Model Use
        editText.setTag(textEle);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                editTextFocusChange(v, hasFocus);
            }
        });

        // when not editable, pass the click on to the row
        if (!mInEditableMode) {
            editText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RelativeLayout parent = (RelativeLayout) v.getParent();
                    parent.performClick();
                }
            });
        }
        return editText;
    }

    /**
     * Any focus change first leaves delete mode; losing focus restores the row colours and writes
     * the text into the tagged element only when it differs, marking the model dirty without
     * saving it.
     */
    private void editTextFocusChange(View v, boolean hasFocus) {
        removeDeleteMode();
        if (!hasFocus) {
            EditText currentFocus = (EditText) v;
            setRowElementColor(currentFocus, getResources().getColor(R.color.transparent),
                    getResources().getColor(R.color.blue), getResources().getColor(R.color.user_profile_dark_text_color),
                    getResources().getColor(R.color.hint_color));
            ((RelativeLayout) v.getParent()).setBackgroundColor(getResources().getColor(R.color.transparent));
            mViewWithFocus = null;
            FASPersonalDataElement model = (FASPersonalDataElement) v.getTag();
            if (!model.getElementValue().toString().equals(currentFocus.getText().toString())) {
                mIsModelDirty = true;
                model.setElementValue(currentFocus.getText().toString());
                // A value cleared to empty gets its add hint back.
                if (model.getElementValue().toString().equals("")) {
                    String labelString = getResources().getString(R.string.add_hint_text) + " "
                            + FASPersonalDataUtils.getLocalizedString(model.getElementLabel(), getActivity().getApplicationContext());
                    currentFocus.setHint(labelString);
                }
            }
            // A non-empty field drops its hint.
            if (!currentFocus.getText().toString().equals("")) {
                currentFocus.setHint("");
                currentFocus.setText(currentFocus.getText().toString());
            }
        } else {
            // Gaining focus highlights the row and commits any pending custom entry; unless a long
            // press is in progress it also leaves delete mode and puts the cursor at the end.
            EditText currentFocus = (EditText) v;
            setRowElementColor(currentFocus, getResources().getColor(R.color.blue), getResources().getColor(R.color.white),
                    getResources().getColor(R.color.white), getResources().getColor(R.color.hint_white));
            addNewCustomFields();
            if (mIsLongClicked == false) {
                removeDeleteMode();
                currentFocus.setSelection(currentFocus.getText().length());
                mViewWithFocus = v;
            }
        }
    }

    // Set the color for editable/exiting elements
    private void setRowElementColor(EditText editText, int enableColor, int textColor, int labelColor, int hintColor) {
        ((RelativeLayout) editText.getParent()).setBackgroundColor(enableColor);
        ((TextView) ((RelativeLayout) editText.getParent()).getChildAt(0)).setTextColor(labelColor);
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
        setCursorColor(editText);
    }

    /**
     * Writes the private cursor drawable field of TextView through reflection; if the field is
     * missing or inaccessible the exception is printed and the default cursor stays.
     */
    private void setCursorColor(EditText editText) {
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.user_profile_cursor_drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the Edit button in the viewer and shows the delete button, whose click removes every
     * listed key from the custom section, marks the model dirty and lets removeDeleteMode save and
     * redraw.
     */
    private void enterDeleteMode() {
        if (mDeleteButton == null) {
            if (allowEditableModeButtons()) {
                Button editButton = (Button) mActivityContext.findViewById(R.id.profile_edit);
                editButton.setVisibility(View.GONE);
            }

            mDeleteButton = (Button) mActivityContext.findViewById(R.id.profile_delete);
            mDeleteButton.setVisibility(View.VISIBLE);
            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (int index = 0; index < mDeleteKeyList.size(); index++) {
                        if (mDeleteKeyList.get(index) != null) {
                            userAccountModel.removeCustomSectionElement(mDeleteKeyList.get(index));
                            mIsModelDirty = true;
                        }
                    }
                    removeDeleteMode();
                }
            });
        }
    }

    /**
     * Does nothing unless delete mode is on; it clears the highlight and key list, saves and
     * redraws only when something changed, then restores the Edit button in the viewer.
     */
    public void removeDeleteMode() {
        if (mDeleteButton != null) {
            mDeleteButton.setVisibility(View.GONE);

            if (mViewOnCABselection != null) {
                mViewOnCABselection.setBackgroundColor(getResources().getColor(R.color.transparent));
                mViewOnCABselection = null;
            }
            mDeleteKeyList.clear();
            if (mViewOnCABselection != null) {
                mViewOnCABselection.setBackgroundColor(getResources().getColor(R.color.transparent));
                mViewOnCABselection = null;
            }
            if (mIsModelDirty) {
                updateModel();
                resetView();
            }
            // Cleared here too, because a model that was not dirty skips updateModel, which is
            // what otherwise resets the flag.
            mIsModelDirty = false;
            mDeleteButton = null;
            if (allowEditableModeButtons()) {
                Button editButton = (Button) mActivityContext.findViewById(R.id.profile_edit);
                editButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a full-width line whose margins come from integer resources used as raw pixel counts.
     */
    private View getSeparatorLine() {
        View separator = new View(getActivity());
        int color = getActivity().getResources().getColor(R.color.separator_line_color);
        separator.setBackgroundColor(color);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.separatorLine));
        llParams.setMargins(getResources().getInteger(R.integer.section_row_left), 1, 0,
                getResources().getInteger(R.integer.separatorLine_bottom));
        separator.setLayoutParams(llParams);
        return separator;
    }

    /**
     * Writes only when dirty: first to local storage, then, for a signed-in user with sync on,
     * sends the profile body asynchronously; the flag is cleared either way.
     */
    public void updateModel() {
        if (mIsModelDirty) {
            FASPersonalDataUtils.updatePersonalDataSet(userAccountModel.getKeyValueSet(), getActivity().getApplicationContext());
            if (FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(getActivity())) {
                RepoManager.profileRepo.updateAsync(
                        userAccountModel.getProfileBody(getActivity())
                );
            }
        }
        mIsModelDirty = false;
    }

    /**
     * Order matters: commit the pending custom entry, clear focus so the focused field writes its
     * text into the model, then save.
     */
    @Override
    public void onPause() {
        addNewCustomFields();
        if (mViewWithFocus != null && mViewWithFocus.hasFocus()) {
            mViewWithFocus.clearFocus();
        }
        updateModel();
        super.onPause();
    }

    /**
     * True only when hosted by FASDocumentViewer; this drives the read-only start, the Edit button
     * and text insertion.
     */
    private boolean allowEditableModeButtons() {
        if (getActivity() instanceof FASDocumentViewer) {
            return true;
        }
        return false;
    }

    /**
     * Ignores empty text and other hosts; otherwise removes this fragment from the viewer and adds
     * the text as a document element.
     */
    private void addTextToDocument(String text) {
        if (getActivity() instanceof FASDocumentViewer && text.length() > 0) {
            ((FASDocumentViewer) getActivity()).removeFragment();
            ((FASDocumentViewer) getActivity()).addTextElement(text);
        }
    }
}
