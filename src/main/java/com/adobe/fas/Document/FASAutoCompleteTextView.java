/*
 * Extends the platform autocomplete text field with one list of suggestions merged from current
 * form field values and the stored suggestion history. setSuggestions builds that list and
 * installs an adapter whose filter matches the typed text against whole values and single words,
 * ranks the matches and cuts them to a settable maximum. Filtering runs through the adapter's
 * filter, for example via filter(). Each published result is passed to an optional listener, and
 * the drop-down width is adjusted before the popup updates.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.adobe.fas.DataStorage.FASSuggestions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class FASAutoCompleteTextView extends AutoCompleteTextView
{
    public FASAutoCompleteTextView(Context context)
    {
        super(context);
    }

    public FASAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FASAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public FASAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Optional; while it is null, filter results reach only the adapter.
     */
    private OnSuggestionsResultChangedListener mSuggestionsResultChangedListener = null;
    /**
     * The same list object that the adapter holds as its original list; each setSuggestions call
     * replaces it.
     */
    private ArrayList<SuggestionData> mSuggestions = null;
    /**
     * Cap applied in publishResults; a value set here is used from the next filter pass.
     */
    private int mMaxSuggestions = 5;

    /**
     * One candidate value; isProfileData marks entries taken from form field values, which rank
     * ahead of history entries that have the same prefix standing.
     */
    public class SuggestionData
    {
        private String value = null;
        private long frequency = 0;
        boolean isProfileData = false;

        SuggestionData(String s, long fq, boolean isProfile)
        {
            value = s;
            frequency = fq;
            isProfileData = isProfile;
        }

        @Override
        public String toString()
        {
            // Returns the raw value, which the filter lowercases for matching and ArrayAdapter
            // uses as the shown text.
            return value;
        }
    }

    /**
     * <p>An OnSuggestionsResultChangedListener can be used to be notified by a FASAutoCompleteTextView
     * when the filtered suggestions change.
     * </p>
     *
     */
    public interface OnSuggestionsResultChangedListener
    {
        /**
         * <p>Invoked when the suggestion results change </p>
         *
         * @param textView the FASAutoCompleteTextView which has changed SuggestionsResult
         * @param suggestions the new suggestions
         */
        void OnSuggestionsResultChanged(FASAutoCompleteTextView textView, ArrayList<SuggestionData> suggestions);
    }

    /**
     * Set a listener event to handle suggestions result changed events on suggestion list. This will be notified
     * each time suggestions are formed due to filter() method invocation.
     *
     * @param listener the OnSuggestionResultChangedListener to notify each time the suggestion results change
     */
    public void setOnSuggestionsResultsChangedListener (OnSuggestionsResultChangedListener listener)
    {
        mSuggestionsResultChangedListener = listener;
    }

    /**
     * This method will set the suggestions available by form filed values or suggestion table
     *
     * @param formFieldValues formFieldValues
     * @param suggestions  persisted Suggestion values
     */
    public void setSuggestions(LinkedHashMap<String, String> formFieldValues, LinkedHashMap<String, FASSuggestions.Suggestion> suggestions)
    {

        // A null form value map leaves the previous list and adapter in place; suggestions must
        // not be null, because its values() is read without a check.
        if (formFieldValues == null) {
            return;
        }

        mSuggestions = new ArrayList<>();

        // The LinkedHashSet drops duplicate form values and keeps their first-seen order.
        final LinkedHashSet<String> valuesSet = new LinkedHashSet<>(formFieldValues.values());

        // Iterating through one-time and form-filed values
        for (String str : valuesSet) {
            // This frequency is never compared, because the comparator returns before the
            // frequency tests whenever either entry is profile data.
            mSuggestions.add(new SuggestionData(str, Integer.MAX_VALUE, true));
        }

        for (FASSuggestions.Suggestion s : suggestions.values()) {
            // The match is exact and case-sensitive, so a history entry "john" still appears
            // beside a form value "John".
            if (!valuesSet.contains(s.getValue())) {
                mSuggestions.add(new SuggestionData(s.getValue(), s.getFrequency(), false));
            }
        }

        // setAdapter also installs the adapter's filter, which filter() then goes through.
        setAdapter(new SuggestionArrayAdapter(this.getContext(), mSuggestions));
    }

    /**
     * Set maximum suggestions to show on AutoComplete dialog popup.
     * @param maxSuggestions
     */
    public void setMaxSuggestions(int maxSuggestions)
    {
        mMaxSuggestions = maxSuggestions;
    }

    @Override
    public void onFilterComplete(int count)
    {
        // The width is set before super runs so that the popup it shows or updates already has the
        // new width.
        fixDropDownWidth();
        super.onFilterComplete(count);
    }

    public void filter()
    {
        // Until setSuggestions has installed an adapter there is no filter, so the call does
        // nothing.
        if((getFilter() != null) && (getText() != null))
        {
            getFilter().filter(this.getText());
        }
    }

    private void fixDropDownWidth()
    {
        // The drop-down is 50 pixels wider than the field but never narrower than 400: a 300-pixel
        // field gets 400, and a 500-pixel field gets 550.
        int dropDownWidth = getWidth() + 50;
        int minWidth = 400;
        if(dropDownWidth < minWidth)
        {
            setDropDownWidth(minWidth);
        }
        else
        {
            setDropDownWidth(dropDownWidth);
        }
    }

    /**
     * Checks whether the text field is empty.
     * @return true if input source text is empty.
     */
    public boolean isEmpty()
    {
        // Text made only of whitespace counts as empty.
        return (getText().toString().trim().isEmpty());
    }

    private class SuggestionArrayAdapter extends ArrayAdapter<SuggestionData>
    {
        /**
         * mOrigList is the full list from setSuggestions; mCurrentList is the cut-down result of
         * the last filter pass.
         */
        private ArrayList<SuggestionData> mOrigList = null;
        private ArrayList<SuggestionData> mCurrentList = null;

        public SuggestionArrayAdapter(Context context, ArrayList<SuggestionData> list)
        {
            super(context, 0, list);
            mOrigList = list;
            mCurrentList = list;
        }

        @Override
        public int getCount()
        {
            return 0;
        }

        @Override
        public SuggestionData getItem(int position)
        {
            return null;
        }

        @Override
        public Filter getFilter()
        {
            // A new filter on each call is fine because all state lives in the adapter's two
            // lists.
            SuggestionFilter filter = new SuggestionFilter();
            return filter;
        }

        private class SuggestionFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Runs on the Filter's worker thread and builds a new list, leaving mOrigList's
                // contents unchanged.
                FilterResults results = new FilterResults();
                if (mOrigList == null) {
                    mOrigList = new ArrayList<>();
                }
                ArrayList<SuggestionData> filteredArrList;

                // An empty constraint returns every suggestion in its original, unsorted order;
                // publishResults still applies the cap.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    filteredArrList = new ArrayList<>(mOrigList);
                } else {
                    filteredArrList = new ArrayList<>();
                    String constraintStr = constraint.toString().toLowerCase();

                    int size = mOrigList.size();
                    for (int i = 0; i < size; i++) {
                        SuggestionData data = mOrigList.get(i);
                        String strData = data.toString().toLowerCase();
                        // Matching ignores case: with "jo", "John Smith" matches by whole-value
                        // prefix and "Mary Jones" through its second word; the break adds each
                        // entry at most once.
                        if (strData.startsWith(constraintStr)) {
                            filteredArrList.add(data);
                        } else {
                            //check phrase wise
                            String[] wordsArray = strData.split(" ");
                            for (String word : wordsArray) {
                                if (word.startsWith(constraintStr)) {
                                    filteredArrList.add(data);
                                    break;
                                }
                            }
                        }
                    }
                    sortSuggestions(filteredArrList, constraintStr);
                }

                results.values = filteredArrList;
                results.count = filteredArrList.size();

                return results;
            }

            private void sortSuggestions(ArrayList<SuggestionData> suggestions, final String prefixString)
            {
                Collections.sort(suggestions, new Comparator<SuggestionData>()
                {
                    @Override
                    public int compare(SuggestionData o1, SuggestionData o2)
                    {
                        // Whole-value prefix matches rank first: with "jo", history entry "Joan"
                        // beats profile entry "Mary Jones", since only "Joan" starts with "jo";
                        // profile data wins only between entries of equal prefix standing.
                        if(o1.toString().toLowerCase().startsWith(prefixString) && !o2.toString().toLowerCase().startsWith(prefixString))
                        {
                            return -1;
                        }
                        if(!o1.toString().toLowerCase().startsWith(prefixString) && o2.toString().toLowerCase().startsWith(prefixString))
                        {
                            return 1;
                        }
                        if(o1.isProfileData && !o2.isProfileData)
                        {
                            return -1;
                        }
                        if(!o1.isProfileData && o2.isProfileData)
                        {
                            return 1;
                        }
                        if(o1.isProfileData && o2.isProfileData)
                        {
                            // Returning 0 lets the stable Collections.sort keep profile entries in
                            // the order setSuggestions gave them.
                            return 0;
                        }
                        if(o1.frequency > o2.frequency)
                        {
                            return -1;
                        }
                        if(o1.frequency < o2.frequency)
                        {
                            return 1;
                        }
                        // Last tie-break is String.compareTo, which is case-sensitive, so "Zed"
                        // sorts before "amy".
                        return o1.value.compareTo(o2.value);
                    }
                });
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Runs on the UI thread; with 8 matches and a cap of 5, only the first 5 ranked
                // entries are kept.
                mCurrentList = (ArrayList<SuggestionData>) results.values;
                if(mCurrentList.size() > mMaxSuggestions)
                {
                    mCurrentList = new ArrayList<>(mCurrentList.subList(0, mMaxSuggestions));
                }

                if (mSuggestionsResultChangedListener != null)
                {
                    // The listener receives the list after the cap, not the full match list.
                    mSuggestionsResultChangedListener.OnSuggestionsResultChanged(FASAutoCompleteTextView.this, mCurrentList);
                }
                // results.count is the count before the cap, so a cap of 0 still calls
                // notifyDataSetChanged when matches exist.
                if (results.count > 0)
                {
                    notifyDataSetChanged();
                } else
                {
                    notifyDataSetInvalidated();
                }
            }
        }

    }

    @Override
    public boolean onDragEvent(DragEvent event)
    {
        // Returning false declines the drag, so the field accepts no dropped content and the
        // platform sends it no further events of that drag.
        return false;
    }
}
