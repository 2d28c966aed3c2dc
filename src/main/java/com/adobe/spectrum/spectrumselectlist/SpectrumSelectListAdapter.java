/*
 * Supplies a select list's rows from its own item list instead of ArrayAdapter's storage.
 * getCount, getItem and isEnabled all read mItems, and the item setters change that list and tell
 * attached views to refresh. Colours are read from a style once at construction, and getView
 * builds each row from the item's text, optional thumbnail and the selected position.
 */
package com.adobe.spectrum.spectrumselectlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.spectrum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a SpectrumSelectList: an item's own view, or its text (with its thumbnail when it has one) and a
 * checkmark on the selected row; disabled items show dimmed and can't be chosen.
 */
public class SpectrumSelectListAdapter extends ArrayAdapter<SpectrumSelectListItem> {
    private final List<SpectrumSelectListItem> mItems;
    private ColorStateList mSelectedText, mSelectedIcon, mUnselectedText, mDisabledText;
    /**
     * -1 matches no position, so no row starts selected.
     */
    private int mSelectedPos = -1;

    public SpectrumSelectListAdapter(Context context, int resource, List<SpectrumSelectListItem> items) {
        // ArrayAdapter gets an empty list of its own, which the overrides below never read.
        super(context, resource, new ArrayList<SpectrumSelectListItem>());
        // The list is copied, so later changes to the caller's list don't reach the adapter;
        // setItems replaces the contents.
        mItems = new ArrayList<>(items);
        int[] attrs = {
                android.R.attr.textColorHighlight,
                R.attr.spectrum_selectlist_icon_color,
                R.attr.spectrum_selectlist_text_color,
                R.attr.spectrum_selectlist_text_color_disabled
        };
        // The indexes read below follow the order of attrs: 0 is the selected text colour and 3 is
        // the disabled one.
        TypedArray attributes = context.obtainStyledAttributes(R.style.BottomSheet_ListItem, attrs);
        mSelectedText = attributes.getColorStateList(0);
        mSelectedIcon = attributes.getColorStateList(1);
        mUnselectedText = attributes.getColorStateList(2);
        mDisabledText = attributes.getColorStateList(3);
        attributes.recycle();
    }

    public void setItems(List<SpectrumSelectListItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectedPos(int position) {
        // Only stores the index; rows pick it up when getView next builds them.
        mSelectedPos = position;
    }

    public void addItem(SpectrumSelectListItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(SpectrumSelectListItem item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SpectrumSelectListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // ListView delivers no clicks for rows that aren't enabled, so disabled items can't be
        // chosen.
        return !mItems.get(position).getDisabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpectrumSelectListItem item = mItems.get(position);
        if (item.getView() != null) {
            // An item that brings its own view is returned as it is, with no colours or checkmark
            // applied.
            return item.getView();
        }
        // A thumbnail row needs an image id that is non-null and not -1.
        boolean thumbnail = item.getImageView() != null && item.getImageView() != -1;
        // convertView is never reused, so every call inflates a fresh row.
        View row = LayoutInflater.from(getContext()).inflate(thumbnail
                ? R.layout.adobe_spectrum_selectlist_thumbnail_small : R.layout.adobe_spectrum_selectlist_default, parent, false);
        ImageView check = row.findViewById(R.id.checkmark);
        TextView title = row.findViewById(R.id.title);
        title.setText(item.getString());
        if (thumbnail) {
            ImageView image = row.findViewById(R.id.imageList);
            image.setImageResource(item.getImageView());
            // An alpha of 76 out of 255 is roughly 30% opacity for disabled thumbnails.
            image.setImageAlpha(item.getDisabled() ? 76 : 255);
        }
        // A disabled item is never drawn as selected, even at mSelectedPos.
        boolean selected = position == mSelectedPos && !item.getDisabled();
        title.setTextColor(item.getDisabled() ? mDisabledText : selected ? mSelectedText : mUnselectedText);
        check.setImageTintList(mSelectedIcon);
        check.setVisibility(selected && item.getShowCheckmark() ? View.VISIBLE : View.GONE);
        return row;
    }
}
