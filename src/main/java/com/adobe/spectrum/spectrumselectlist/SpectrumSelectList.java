package com.adobe.spectrum.spectrumselectlist;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.adobe.spectrum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts either the adapter built by setItems or the deprecated GridView adapter built by
 * setListItems; mIsNew decides which listener onItemClick calls.
 */
public class SpectrumSelectList extends android.widget.GridView implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<String> mList = new ArrayList<String>();
	private List<SpectrumSelectListItem> mSpectrumSelectListItem;
	private boolean mIsNew = false;
	private boolean mIsDisabled = false;
	private GridView mSpectrumSelectList;
	private SpectrumSelectListAdapter spectrumSelectListAdapter;
	private final List<SpectrumTrayItem> mItemList = new ArrayList<>();
	private int[] mDisablePosition = new int[0];
	/**
	 * Static, like sHashMap and sIndex, so the variant, the disabled map and the selection are
	 * shared by every SpectrumSelectList and outlive a single view.
	 */
	private static SpectrumSelectListVariant mSpectrumSelectListVariant = SpectrumSelectListVariant.SELECTLIST;
	private static final HashMap<Integer, Boolean> sHashMap = new HashMap<>();
	/**
	 * -1 means nothing is selected.
	 */
	private static int sIndex = -1;
	private SpectrumSelectListItemListener mSpectrumSelectListItemListener;
	private Drawable mSelector;
	private SpectrumSelectListListener mSpectrumSelectListListener;
	private boolean mHidePreviousSelection = false;

	/**
	 * Only this constructor stores mContext; the layout constructors leave it null until
	 * setListItems sets it.
	 */
	public SpectrumSelectList(Context context) {
		super(context);
		mContext = context;
	}

	public SpectrumSelectList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpectrumSelectList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the variant used by the deprecated list item API
     * @deprecated
     * In new version there is no need to call this method
     * use {@link SpectrumSelectList#setItems(Context, List)} and {@link SpectrumSelectList#setListener(SpectrumSelectListItemListener)}
	 */
	@Deprecated
	public static void setVariant(SpectrumSelectListVariant mVariant){
		mSpectrumSelectListVariant = mVariant;
	}

	/**
	 * set either items with views and default item or thumbnail item
	 * @param spectrumSelectListItem list of {@link SpectrumSelectListItem }
	 */
	public void setItems(Context context, List<SpectrumSelectListItem> spectrumSelectListItem){
		// Set before the null check, so clicks go to the new listener even when the list is null.
		mIsNew = true;
		this.mSpectrumSelectListItem = spectrumSelectListItem;
		if (mSpectrumSelectListItem != null) {
			int[]attrs = {android.R.attr.drawable};
			TypedArray attributes = context.obtainStyledAttributes(R.style.Selectlist_Selector, attrs);
			if (attributes.getIndexCount()>0) {
				mSelector = attributes.getDrawable(0);
			}
			attributes.recycle();
			// The adapter is created once and reused, and later calls only swap its items.
			if(spectrumSelectListAdapter == null) {
				spectrumSelectListAdapter = new SpectrumSelectListAdapter(context, 0,
						spectrumSelectListItem);
			}
			else{
				spectrumSelectListAdapter.setItems(spectrumSelectListItem);
			}
			// Restores the last clicked position, held statically, unless previous selections are
			// hidden.
			if(!getHidePreviousSelection())
				if(sIndex != -1)
					spectrumSelectListAdapter.setSelectedPos(sIndex);

			setSelector(mSelector);
			setAdapter(spectrumSelectListAdapter);
			setOnItemClickListener(this);
			spectrumSelectListAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * pass true when you dont want to highlight item of previous clicked true
	 */
	public void setHidePreviousSelection(boolean isHidePreviousSelection){
		this.mHidePreviousSelection = isHidePreviousSelection;
		// This clears only the adapter's highlight; sIndex keeps the last click, so
		// getSelectedPosition still returns it.
		if(mHidePreviousSelection) {
			if(spectrumSelectListAdapter != null)
				spectrumSelectListAdapter.setSelectedPos(-1);
		}
	}

	/**
	 * Check if the previous selection is hidden
	 */
	public boolean getHidePreviousSelection(){
		return this.mHidePreviousSelection;
	}

	public List<SpectrumSelectListItem> getItems(){
		return mSpectrumSelectListItem;
	}


	/**
	 * Add the listener for items
	 */
	public void setListener(SpectrumSelectListItemListener mListener){
		this.mSpectrumSelectListItemListener = mListener;
	}

	/**
	 * Get the listener of item
	 */
	public SpectrumSelectListItemListener getListener(){
		return this.mSpectrumSelectListItemListener;
	}

	/**
     * @deprecated
     * In new version there is no need to call this method
     * use {@link SpectrumSelectList#setItems(Context, List)} and {@link SpectrumSelectList#setListener(SpectrumSelectListItemListener)}
	 */
	@Deprecated
	public SpectrumSelectListVariant getVariant(){
		return mSpectrumSelectListVariant;
	}

    /**
     * This method is used to set the selected position of list
     */
    public void setSelectedPosition(int position){
    	// A negative position is still stored in sIndex but is not passed to the deprecated
    	// adapter. The setItems adapter only picks up sIndex on the next setItems call.
    	if(mSpectrumSelectList!= null && position>=0)
    	    mSpectrumSelectList.setSelectedPos(position);
		sIndex = position;
    }

    /**
     * This method is used to get the selected position of item in list
     */
    public int getSelectedPosition(){
    	return sIndex;
    }

    /**
     * Marks the given positions as disabled for the first count items
     * @deprecated
     * In new version there is no need to call this method
     * use {@link SpectrumSelectList#setItems(Context, List)} and {@link SpectrumSelectList#setListener(SpectrumSelectListItemListener)}
     * To make disabled just pass true to {@link SpectrumSelectListItem#setDisabled(boolean)}
     */
	@Deprecated
	public void disableItem(int count,int[] pos){
		// Ignored when pos has more entries than count. Positions 0 to count-1 get an entry, for
		// example count 4 with pos {1,3} gives {0:false, 1:true, 2:false, 3:true}. Entries in pos
		// at or beyond count are not stored, so those positions stay enabled, and entries left by an
		// earlier, larger count stay.
		if(pos.length <= count) {
			mIsDisabled = true;
			mDisablePosition = pos;
			for (int i = 0; i < count; i++) {
				boolean hasValue = false;
				for (int j : mDisablePosition) {
					if (i == j) {
						sHashMap.put(i, true);
						hasValue = true;
					}
				}
				if (!hasValue) {
					sHashMap.put(i, false);
				}
			}
		}
	}

    /**
     * Returns the disabled state of each position
     * @deprecated
     * In new version there is no need to call this method
     * use {@link SpectrumSelectList#setItems(Context, List)} and {@link SpectrumSelectList#setListener(SpectrumSelectListItemListener)}
     * To make disabled just pass true to {@link SpectrumSelectListItem#setDisabled(boolean)}
     */
    @Deprecated
    public HashMap<Integer,Boolean> getDisablePosition(){
		return sHashMap;
	}

	/**
	 * This handles the listener. It can be anonymous or can implement SpectrumSelectListListener
	 * and override the onItemSelect
     * @deprecated
     * In new version there is no need to call this method
     * use {@link SpectrumSelectList#setItems(Context, List)} and {@link SpectrumSelectList#setListener(SpectrumSelectListItemListener)}
	 */
	@Deprecated
	public void setListener(SpectrumSelectListListener mSpectrumSelectListListener){
		this.mSpectrumSelectListListener = mSpectrumSelectListListener;
	}


	/**
	 * Add the item in list dynamically
	 */
	public void addItem(SpectrumSelectListItem selectListItem) {
		// setItems must run first, since it creates the adapter.
		spectrumSelectListAdapter.addItem(selectListItem);
	}

	/**
	 * Remove the item from the list
	 */
	public void removeItem(SpectrumSelectListItem selectListItem) {
		spectrumSelectListAdapter.removeItem(selectListItem);
	}

	/**
	 *To set the default selectlist and Small Thumbnail list view
     * @deprecated
     * In new version there is no need to call this method
     * use {@link SpectrumSelectList#setItems(Context, List)} and {@link SpectrumSelectList#setListener(SpectrumSelectListItemListener)}
	 */
	@Deprecated
	public void setListItems(final Context context, final List<String> list){
		try {
			// The thumbnail variant needs drawables. Throwing here lands in the catch below, which
			// shows a toast and recreates the activity, so the context must be an Activity.
			if (mSpectrumSelectListVariant == SpectrumSelectListVariant.THUMBNAIL_SMALL) {
				this.mContext = context;
				this.mList = list;
				throw new UnsupportedOperationException("Variant not supported");
			} else {
				mContext = context;
				mList = list;
				int[]attrs = {android.R.attr.drawable};
				TypedArray attributes = context.obtainStyledAttributes(R.style.Selectlist_Selector, attrs);
				if (attributes.getIndexCount()>0) {
					mSelector = attributes.getDrawable(0);
				}
				attributes.recycle();
				// mItemList is cleared first, so repeated calls replace the earlier items.
				mItemList.clear();
				for (String text : list){
                    mItemList.add(new SpectrumTrayItem(text));
				}
				mSpectrumSelectList = new GridView(context, 0, mItemList);
				// Static call: the variant applies to every GridView adapter, not just this one.
				GridView.setVariant(mSpectrumSelectListVariant);
				if(sIndex != -1)
					mSpectrumSelectList.setSelectedPos(sIndex);
				if(mDisablePosition.length > 0)
						mSpectrumSelectList.setDisabledPosition(getDisablePosition());
				setSelector(mSelector);
				setAdapter(mSpectrumSelectList);
				this.setOnItemClickListener(this);
				mSpectrumSelectList.notifyDataSetChanged();
			}
		} catch (UnsupportedOperationException e) {
			Toast.makeText(this.mContext, "Please pass the drawable or select the other variant", Toast.LENGTH_LONG).show();
			((Activity)mContext).recreate();
		}
	}

    /**
     *This is to handle the thumbnail given by user. Here thumbnail list is passed. The number of thumbnail must be equal to the number of items
     * @deprecated
     * In new version there is no need to call this method
     * use {@link SpectrumSelectList#setItems(Context, List)} and {@link SpectrumSelectList#setListener(SpectrumSelectListItemListener)}
     */
    @Deprecated
	public void setListItems(final Context context, final List<String> list, final List<Integer> drawable){
		mContext = context;
		mList = list;
        // Any NullPointerException in this block, such as a null list, is caught below and
        // reported as a missing drawable.
        try {
            if (drawable == null)
                throw new NullPointerException("Drawable is null");
            int[]attrs = {android.R.attr.drawable};
            TypedArray attributes = context.obtainStyledAttributes(R.style.Selectlist_Selector, attrs);
            if (attributes.getIndexCount()>0) {
                mSelector = attributes.getDrawable(0);
            }
            attributes.recycle();
            // drawable must have at least as many entries as list; an IndexOutOfBoundsException
            // from get is not caught.
            mItemList.clear();
            for (int i = 0; i < list.size(); i++) {
                String text = list.get(i);
                Integer image = drawable.get(i);
                mItemList.add(new SpectrumTrayItem(text, image));
            }
            mSpectrumSelectList = new GridView(context, 0, mItemList);
            GridView.setVariant(mSpectrumSelectListVariant);
            if (mDisablePosition.length > 0)
                mSpectrumSelectList.setDisabledPosition(getDisablePosition());
            if (sIndex != -1)
                mSpectrumSelectList.setSelectedPos(sIndex);

            setSelector(mSelector);
            setAdapter(mSpectrumSelectList);
            this.setOnItemClickListener(this);
            mSpectrumSelectList.notifyDataSetChanged();
        }catch(NullPointerException e){
            Toast.makeText(this.mContext, "Please pass the drawable", Toast.LENGTH_LONG).show();
            ((Activity)mContext).recreate();
        }
	}

    /**
     * Stores the clicked position, refreshes the active adapter and notifies the listener
     * of the API in use; disabled items are ignored in the deprecated API
     */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The listener from setListener(SpectrumSelectListItemListener) must be set before the
        // first click.
        if(mIsNew) {
            sIndex = position;
            if (spectrumSelectListAdapter != null) {
                spectrumSelectListAdapter.setSelectedPos(position);
                spectrumSelectListAdapter.notifyDataSetChanged();
            }
			mSpectrumSelectListItemListener.onItemSelect(adapterView, view, position, id);
        }
		else {
            // sIndex records even a disabled row, but the highlight and the listener are skipped
            // for it. A position without an entry in sHashMap is enabled.
            if (mIsDisabled) {
                sIndex = position;
                if (!Boolean.TRUE.equals(sHashMap.get(position))) {
                    if (mSpectrumSelectList != null) {
                        mSpectrumSelectList.setSelectedPos(position);
                        mSpectrumSelectList.notifyDataSetChanged();
                    }
                    mSpectrumSelectListListener.onItemSelect(adapterView, view, position, id);
                }
            } else {
                if (mSpectrumSelectList != null) {
                    mSpectrumSelectList.setSelectedPos(position);
                    mSpectrumSelectList.notifyDataSetChanged();
                }
                mSpectrumSelectListListener.onItemSelect(adapterView, view, position, id);
            }
        }
	}
}
