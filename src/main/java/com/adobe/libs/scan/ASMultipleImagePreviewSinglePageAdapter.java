/*
 * Feeds a ViewPager with one full-size ImageView per image, taken from the handler that
 * ASMultipleImagePreviewActivity returns for the list position. Each page view is tagged with its
 * position. After notifyDataSetChanged, getItemPosition reads that tag to decide which pages the
 * pager rebuilds through destroyItem and instantiateItem.
 */
package com.adobe.libs.scan;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages of the single-image view of ASMultipleImagePreviewActivity: one ImageView per image of the
 * activity's image list, showing the processed image once there is one and the original until
 * then. The shown index names the page to redraw on the next notifyDataSetChanged; -1 redraws all.
 */
public class ASMultipleImagePreviewSinglePageAdapter extends PagerAdapter {
    private final ASMultipleImagePreviewActivity mActivity;
    private final int mListPosition;
    private int mCurrentShownIndex;

    public ASMultipleImagePreviewSinglePageAdapter(ASMultipleImagePreviewActivity activity, int listPosition, int currentItem) {
        mActivity = activity;
        mListPosition = listPosition;
        mCurrentShownIndex = currentItem;
    }

    public void setCurrentShownIndex(int index) {
        mCurrentShownIndex = index;
    }

    @Override
    public int getCount() {
        // The count is read from the handler on every call, so it follows images added to or
        // removed from it.
        return ASMultipleImagePreviewActivity.getImageHandler(mListPosition).getimageCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ASImage image = ASMultipleImagePreviewActivity.getImageHandler(mListPosition).getImageAt(position);
        // The bitmap from getProcessedBitmap(1) is preferred; a null result falls back to
        // getImageBitmap.
        Bitmap bitmap = image.getProcessedBitmap(1);
        if (bitmap == null) {
            bitmap = image.getImageBitmap();
        }
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        // Records the position this page was built for, so getItemPosition can read it back later.
        imageView.setTag(position);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the view itself, because instantiateItem returns the ImageView.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Object tag = ((View) object).getTag();
        // POSITION_NONE makes the pager destroy and rebuild the page. That happens when all pages
        // are to be redrawn, when the page is the shown index, when it lacks an Integer tag, or
        // when its position is now past the end. For example, with 5 images and shown index 2, the
        // page tagged 4 is kept; after two images are removed the count is 3, so that page is
        // rebuilt.
        if (mCurrentShownIndex == -1 || (tag instanceof Integer && (Integer) tag == mCurrentShownIndex)
                || !(tag instanceof Integer) || (Integer) tag >= getCount()) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
