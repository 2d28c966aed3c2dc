/*
 * Shows a bar of suggestion rows for the FASAutoCompleteTextView that is currently attached,
 * rebuilt whenever that field reports new results. init creates one results listener, and
 * setSuggestionsTarget moves it from field to field. Results from any other sender are ignored,
 * and nothing is shown until the field holds at least SUGGESTION_THRESHOLD characters. Tapping a
 * row copies its text into the field. Rows that are not profile data get a delete button; after a
 * confirmation dialog it removes the suggestion from the local store, and from the server when
 * signed in with online sync enabled. The field's suggestions are then reloaded and filtered
 * again.
 */
package com.adobe.fas.Document;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.PersonalData.FASPersonalDataUtils;
import com.adobe.fas.R;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.model.FasAutoCompleteDeleteBody;
import com.adobe.fas.network.repository.RepoManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A FASSuggestionsBarView provides a
 * list of  suggestion text proposals for a  {@link FASAutoCompleteTextView} input field
 *
 * @see FASAutoCompleteTextView
 *
 */

public class FASSuggestionsBarView extends FrameLayout {

    /**
     * Only results sent by this field are displayed.
     */
    private FASAutoCompleteTextView mTextView = null;
    private LinearLayout mLayout = null;
    /**
     * A single listener instance, reused for every target, so detaching and re-attaching it is
     * cheap.
     */
    private FASAutoCompleteTextView.OnSuggestionsResultChangedListener mListener = null;
    /**
     * Example: with a threshold of 2, "a" shows an empty bar and "ab" shows suggestions.
     */
    private final static int SUGGESTION_THRESHOLD = 2;

    public FASSuggestionsBarView(Context context){
        super(context);

        init();
    }

    public FASSuggestionsBarView(Context context, AttributeSet attrs){
        super(context, attrs);

        init();
    }

    public FASSuggestionsBarView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        init();
    }

    public FASSuggestionsBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * The new target must be non-null. The old field is detached first so its late results cannot
     * redraw the bar, and filter() asks the new field for suggestions straight away.
     */
    public void setSuggestionsTarget(FASAutoCompleteTextView textView)
    {
        if(mTextView != null)
            mTextView.setOnSuggestionsResultsChangedListener(null);

        mLayout.removeAllViews();

        mTextView = textView;
        mTextView.setOnSuggestionsResultsChangedListener(mListener);
        mTextView.filter();
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as this view's only child.
        View view = inflater.inflate(R.layout.suggestions_layout, null, false);
        mLayout = view.findViewById(R.id.suggestions_linear_layout);

        this.addView(view);

        mListener = new FASAutoCompleteTextView.OnSuggestionsResultChangedListener()
        {
            @Override
            public void OnSuggestionsResultChanged(FASAutoCompleteTextView sender, final ArrayList<FASAutoCompleteTextView.SuggestionData> data)
            {
                // Drops results from a field that is no longer the target.
                if(mTextView != sender)
                    return;

                // Rows are cleared before the length check, so short text leaves the bar empty
                // rather than stale.
                mLayout.removeAllViews();

                if(mTextView.getText().length() < SUGGESTION_THRESHOLD)
                    return;

                for (FASAutoCompleteTextView.SuggestionData suggestion : data)
                {

                    // Each suggestion gets its own row, inflated with the inflater captured from
                    // init.
                    final LinearLayout item = (LinearLayout)inflater.inflate(R.layout.suggestions_item, null, false);
                    final TextView txtView = item.findViewById(R.id.suggestions_textView);
                    final ImageButton button = item.findViewById(R.id.suggestions_deleteButton);

                    txtView.setText(suggestion.toString());
                    // Profile-data suggestions cannot be deleted from the bar: the button is
                    // hidden and never given a listener.
                    if (suggestion.isProfileData) {
                        button.setVisibility(View.GONE);
                    }

                    txtView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            mTextView.setText(txtView.getText());
                            // Moves the caret to the end of the inserted text.
                            mTextView.setSelection(mTextView.getText().length());
                        }
                    });

                    if (!suggestion.isProfileData) {
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showSuggestionConfirmationDialog(txtView.getText().toString(), new FASSuggestionsBarView.OnSuggestionDeleteConfirmation() {
                                    @Override
                                    public void onSuggestionDeleteConfirmed(boolean confirmed) {
                                        if (confirmed) {
                                            // The text is read from the row when the deletion is
                                            // confirmed.
                                            String toBeDeleted = txtView.getText().toString();
                                            FASDocStore.getInstance(getContext()).deleteSuggestion(toBeDeleted);

                                            if (FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(getContext())) {
                                                // A null callback means the server result is not
                                                // observed here.
                                                RepoManager.suggestionRepo.deleteSuggestionWithCallback(new FasAutoCompleteDeleteBody(Arrays.asList(toBeDeleted)), null);
                                            }

                                            // The row is removed at once; the field then reloads
                                            // personal data and stored suggestions and filters
                                            // again, which can rebuild the rows through the
                                            // listener.
                                            mLayout.removeView(item);
                                            mTextView.setSuggestions(FASPersonalDataUtils.getPersonalDataSet(getContext()), FASDocStore.getInstance(getContext()).getSuggestions());
                                            mTextView.filter();
                                        }
                                    }
                                });
                            }
                        });
                    }

                    mLayout.addView(item);
                }
                invalidate();
            }
        };
    }

    private interface OnSuggestionDeleteConfirmation
    {
        void onSuggestionDeleteConfirmed(boolean confirmed);
    }

    /**
     * The message is set twice: as plain text on the builder, then replaced with an HTML version
     * that bolds the suggestion. That replacement needs the message view, which findViewById only
     * finds after show(). Closing the dialog by touching outside calls neither button, so the
     * confirmation callback is not invoked.
     */
    private void showSuggestionConfirmationDialog(final String text, final FASSuggestionsBarView.OnSuggestionDeleteConfirmation confirmation)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this.getContext());
        builder.setMessage(this.getContext().getString(R.string.suggestion_delete_confirmation_msg1) +
                "\"" + text + "\"\n" +
                this.getContext().getText(R.string.suggestion_delete_confirmation_msg2));

        builder.setPositiveButton(this.getContext().getString(R.string.suggestion_delete_confirmation_DELETE), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                confirmation.onSuggestionDeleteConfirmed(true);
            }
        });

        builder.setNegativeButton(this.getContext().getString(R.string.suggestion_delete_confirmation_CANCEL), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                confirmation.onSuggestionDeleteConfirmed(false);
            }
        });

        Dialog alert=builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        TextView txt=(TextView)alert.findViewById(android.R.id.message);

        // The suggestion text is escaped so it is shown literally inside the HTML message
        String htmlformat= this.getContext().getString(R.string.suggestion_delete_confirmation_msg1) + " \"<b>"+ TextUtils.htmlEncode(text) +"</b>\"<br>" + this.getContext().getText(R.string.suggestion_delete_confirmation_msg2);
        txt.setText(Html.fromHtml(htmlformat) );
    }

    // Consume all touch events that reach this view.
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true also claims touches on empty areas of the bar, so they are not delivered
        // to views underneath.
        return true;
    }
}
