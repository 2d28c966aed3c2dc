/*
 * Holds the views of one multi-page list cell and shows a thumbnail only if the cell is still at
 * the position the thumbnail was loaded for. Bind the root view first, then set the position and
 * aspect-ratio hint before thumbnails arrive.
 */
package com.adobe.creativesdk.foundation.internal.storage.controllers.multipage;

import android.graphics.Bitmap;
import android.view.View;

import com.adobe.creativesdk.foundation.assetux.R;
import com.adobe.creativesdk.foundation.internal.grid.utils.DynamicHeightImageView;

public class AdobeOneUpMultiPageListCellView {

    protected DynamicHeightImageView imageView;
    protected View mainRootView;
    protected int position;
    protected float aspectRatioHint;


    public void initiallizeLayoutComponents(View rootview) {

        mainRootView = rootview;
        // This must run before displayThumbnail, or imageView is still null there.
        imageView = (DynamicHeightImageView) rootview.findViewById(R.id.adobe_csdk_multipage_assetlist_assetcell_imageView);
    }

    public View getRootView() {
        return mainRootView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void displayThumbnail(Bitmap thumbmail, int position) {
        // A stale thumbnail is dropped: a cell moved from position 3 to 7 ignores a late bitmap
        // for 3.
        if (this.position == position) {
            imageView.setHeightRatio(aspectRatioHint);
            imageView.setImageBitmap(thumbmail);
        }
    }

    public void setAssetImageAspectRatioHint(float aspectRatioHint) { this.aspectRatioHint = aspectRatioHint; }
}
