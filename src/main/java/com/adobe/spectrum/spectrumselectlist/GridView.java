/*
 * Adapts a list of SpectrumTrayItem rows for a select list grid, inflating either a text-only row
 * or a small-thumbnail row according to a variant held in a static field, so every instance shares
 * it. The constructor reads the selected, unselected and disabled text colours from the
 * BottomSheet_ListItem style once, while getView reads the checkmark tint on each call. Each bound
 * row is drawn in one of three states: the selected position shows a tinted checkmark, other
 * enabled rows hide it, and disabled rows get the disabled colour and, in the thumbnail variant, a
 * dimmed image. Disabled positions come from a static map that this adapter reads only after
 * setDisabledPosition has been called on it, and isEnabled uses the same map to report rows as not
 * enabled.
 */
package com.adobe.spectrum.spectrumselectlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.spectrum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  * @deprecated
 *  In new version there is no need to call this class
 *  use {@link SpectrumSelectList#setItems(Context, List)} and {@link SpectrumSelectList#setListener(SpectrumSelectListItemListener)}
 *
 */
@Deprecated
public class GridView extends ArrayAdapter<SpectrumTrayItem> {

	private List<SpectrumTrayItem> mList = new ArrayList<SpectrumTrayItem>();
	private int mCheckResId;
	private Context mContext;
	private ColorStateList mSelectedCsl, mSelectedIcon, mCslUnselected, mDisabledText;
	public static SpectrumSelectListVariant mSpectrumSelectListVariant = SpectrumSelectListVariant.SELECTLIST;
	/**
	 * Static, so a map set through one adapter is seen by all of them; it stays null until
	 * setDisabledPosition runs, and reads of it are guarded by the per-instance isDisabledSet
	 * flag.
	 */
	public static HashMap<Integer, Boolean> mDisabledPos;
	/**
	 * -1 matches no row, so until a position is set every row draws unselected.
	 */
	private int mSelectedPos = -1;
	private boolean isDisabledSet = false;

    public GridView(Context context, int resource, List<SpectrumTrayItem> objects) {
		super(context, 0, objects);
		mContext = context;
		mList = objects;
		// The getColorStateList indexes below follow this array's order: 0 is the selected text
		// colour, 2 the unselected one and 4 the disabled one.
		int[]attrs = {
				(android.R.attr.textColorHighlight),
				(android.R.attr.textColor),
				(R.attr.spectrum_selectlist_text_color),
				(R.attr.spectrum_selectlist_icon_color),
				(R.attr.spectrum_selectlist_text_color_disabled)
		};
		TypedArray attributes = getContext().obtainStyledAttributes(R.style.BottomSheet_ListItem, attrs);
		// If the style supplies none of these attributes, the three colour fields stay null.
		if (attributes.getIndexCount()>0) {
			mSelectedCsl = attributes.getColorStateList(0);
			mSelectedCsl = attributes.getColorStateList(0);
			mCslUnselected = attributes.getColorStateList(2);
			mCslUnselected = attributes.getColorStateList(2);
			mDisabledText = attributes.getColorStateList(4);
			mDisabledText = attributes.getColorStateList(4);
		}
		attributes.recycle();
	}

    public void setSelectedPos(int position){mSelectedPos = position;}
	public int getSelectedPos(){return mSelectedPos;}
	public static void setVariant(SpectrumSelectListVariant variant){mSpectrumSelectListVariant = variant;}
	/**
	 * Any map, even an empty one, switches this adapter to disabled-aware drawing.
	 */
	public void setDisabledPosition(HashMap<Integer, Boolean> disabledpos){mDisabledPos = disabledpos;isDisabledSet = true;}
	public static HashMap<Integer, Boolean> getDisabledPosition(){ return mDisabledPos;}
	public SpectrumSelectListVariant getVariant(){return mSpectrumSelectListVariant;}

	@Override
	public boolean isEnabled(int position){
		if(isDisabledSet) {
			// A position without an entry in the map (beyond disableItem's count) is enabled.
			if (Boolean.TRUE.equals(mDisabledPos.get(position)))
				return false;
			return true;
		}
		return true;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SpectrumTrayItem mItem = mList.get(position);
		int[]attrs = {
				(R.attr.spectrum_selectlist_icon_color)
		};
		TypedArray attributes = getContext().obtainStyledAttributes(R.style.BottomSheet_ListItem, attrs);
		if (attributes.getIndexCount()>0) {
			mSelectedIcon = attributes.getColorStateList(0);
		}

		// The layout is chosen only when a row is inflated; a recycled row keeps the layout it
		// was built with.
		if(convertView == null) {
			if(getVariant() == SpectrumSelectListVariant.SELECTLIST) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adobe_spectrum_selectlist_default, null);
			}
			else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adobe_spectrum_selectlist_thumbnail_small, null);
				ImageView imageList = (ImageView) convertView.findViewById(R.id.imageList);
				imageList.setImageResource(mItem.getImageView());
			}
		}
		// Rebinds the image on every call because a recycled row may have shown another item, and
		// resets alpha to 255 to undo the dimming a disabled row leaves behind.
		if(getVariant() != SpectrumSelectListVariant.SELECTLIST) {
			ImageView rowImage = (ImageView) convertView.findViewById(R.id.imageList);
			rowImage.setImageResource(mItem.getImageView());
			rowImage.setAlpha(255);
		}
		ImageView checkImage = (ImageView) convertView.findViewById(R.id.checkmark);
		TextView titleText = (TextView) convertView.findViewById(R.id.title);

		if(isDisabledSet) {
			if (!Boolean.TRUE.equals(mDisabledPos.get(position))) {
				if (position == getSelectedPos()) {
					checkImage.setImageTintList(mSelectedIcon);
					titleText.setTextColor(mSelectedCsl);
					checkImage.setVisibility(View.VISIBLE);
				} else {
					titleText.setTextColor(mCslUnselected);
					checkImage.setVisibility(View.GONE);
				}
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
				checkImage.setVisibility(View.GONE);
				titleText.setTextColor(mDisabledText);
				if (getVariant() == SpectrumSelectListVariant.THUMBNAIL_SMALL) {
					ImageView imageList = (ImageView) convertView.findViewById(R.id.imageList);
					imageList.setImageResource(mItem.getImageView());
					// An alpha of 76 out of 255 draws the thumbnail at about 30% opacity.
					imageList.setAlpha(76);
				}
			}
		}
		else {
            if (position == getSelectedPos()) {
                checkImage.setImageTintList(mSelectedIcon);
                titleText.setTextColor(mSelectedCsl);
                checkImage.setVisibility(View.VISIBLE);
            } else {
                titleText.setTextColor(mCslUnselected);
                checkImage.setVisibility(View.GONE);
            }
        }

		titleText.setText(mItem.get());
		return convertView;
	}

}
