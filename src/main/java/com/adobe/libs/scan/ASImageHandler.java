/*
 * Keeps an ordered, in-memory list of scanned images for one handler instance, together with the
 * disk files behind them. addImage scales a source bitmap twice, to a page-size copy and a
 * thumbnail-size copy, and appends a new ASImage. The delete methods remove each image's original
 * and processed files from the cache folder before dropping the image from the list. Every change
 * except an addition is reported through the INotifyListChanged listener. The cache folder name
 * must be set with setImagesCacheFolder before any path is built.
 */
package com.adobe.libs.scan;

import android.content.Context;
import android.graphics.Bitmap;

import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.scan.context.ASContext;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public final class ASImageHandler {

    /**
     * Instance index given at construction and passed into every ASImage this handler creates.
     */
    public int mPosition = 0;

    /**
     * Longest side, in pixels, of the stored page bitmap; getScaledBitmap caps the larger
     * dimension at this value, and at the thumbnail value below for previews.
     */
    public final int SCALED_IMAGE_BITMAP_SIZE = 2200;
    public final int SCALED_IMAGE_THUMBNAIL_SIZE = 512;
    private String mImagesCacheFolderName;

    /**
     * Live list that getImageList returns and setsImageList replaces; positions used by getImageAt
     * and deleteImageAt are indexes into it.
     */
    private ArrayList<ASImage> sImageList = new ArrayList<ASImage>();

    private ASImageAddedInterface mImageAddedInterface = null;
    private INotifyListChanged mListChangedHandler;
    
    /**
     * Callback supplied by the owner; it is invoked after clearAll, each delete method and
     * setsImageList, but not after addImage.
     */
    interface INotifyListChanged {
    	void onListChanged();
    }

    public ASImageHandler(final int imageHandlerInstance, INotifyListChanged notifyListChanged) {
        mPosition = imageHandlerInstance;
        mListChangedHandler = notifyListChanged;
    }

    public static File getCacheDir() {
    	Context appContext = ASContext.getInstance().getAppContext();
        return appContext.getCacheDir();
    }

    /**
     * Appends without notifying the list listener. The new image gets a random UUID and this
     * handler's mPosition, and only the two scaled copies are handed to it, not the source bitmap.
     */
    public ASImage addImage(Bitmap bitmap, ASImage.IMAGE_SOURCE sourceType, ASImageAddedInterface callbackInterface) {
    	Bitmap scaledImageBitmap = getScaledBitmap(bitmap, SCALED_IMAGE_BITMAP_SIZE);
    	Bitmap scaledImageThumbnail = getScaledBitmap(bitmap, SCALED_IMAGE_THUMBNAIL_SIZE);
        ASImage image = new ASImage(scaledImageBitmap, scaledImageThumbnail,
                UUID.randomUUID(), sourceType, callbackInterface, mPosition);
        sImageList.add(image);
        return image;
    }

    public void clearAll() {
        sImageList.clear();
        if (mListChangedHandler != null) {
        	mListChangedHandler.onListChanged();
        }
    }

    public void deleteImage(ASImage image) {

        // Both paths are built from the image's own names under getImagesCacheFolder, and the
        // files are deleted before the image leaves the list.
        File imageFile = new File(getImagesCacheFolder() + File.separator + image.getImageName());
        File processedImageFile = new File(getImagesCacheFolder() + File.separator + image.getProcessedImageName());
        BBFileUtils.deleteFile(imageFile);
        BBFileUtils.deleteFile(processedImageFile);
        sImageList.remove(image);
        if (mListChangedHandler != null) {
        	mListChangedHandler.onListChanged();
        }
    }

    public void deleteImageAt(int position) {
        ASImage image = sImageList.get(position);
        // deleteImage already notifies the listener, so a single call here notifies it twice.
        deleteImage(image);
        if (mListChangedHandler != null) {
        	mListChangedHandler.onListChanged();
        }
    }

    public void deleteImages(ArrayList<ASImage> imagesToDelete) {
        // Delete image files from the cache folder
        for (ASImage image : imagesToDelete) {
            final File originalImageFile = new File(getImagesCacheFolder()
                    + File.separator + image.getImageName());

            final File processedImageFile = new File(getImagesCacheFolder()
                    + File.separator + image.getProcessedImageName());

            boolean isDeleted = BBFileUtils.deleteFile(originalImageFile);
            BBLogUtils.logFlow("Original Image Delete Status: " + isDeleted);
            isDeleted = BBFileUtils.deleteFile(processedImageFile);
            BBLogUtils.logFlow("Processed Image Delete Status: " + isDeleted);
        }
        // removeAll runs once, after every file in the batch is handled, so the listener fires a
        // single time for the whole batch.
        sImageList.removeAll(imagesToDelete);
        if (mListChangedHandler != null) {
        	mListChangedHandler.onListChanged();
        }
    }

    public ASImageAddedInterface getImageAddedInterface() {
        return mImageAddedInterface;
    }

    public ASImage getImageAt(int position) {
        // An index at or past the end returns null instead of throwing.
        if (position < sImageList.size()) {
            return sImageList.get(position);
        }
        return null;
    }

    public ArrayList<ASImage> getImageList() {
        // Returns the list itself, so edits made through it do not reach the listener.
        return sImageList;
    }

    public String getImagesCacheFolder() {
        // Resolves the folder name against the app cache directory; java.io.File rejects a null
        // child name, so setImagesCacheFolder must have been called first.
        return new File(getCacheDir(), mImagesCacheFolderName).getAbsolutePath();
    }

    public String getImagesCacheFolderName() {
        return mImagesCacheFolderName;
    }

    /**
     * When either side is at least scaledSize, the longer side is set to scaledSize and the other
     * is scaled to keep the aspect ratio; smaller images keep their size. Example: 4000x3000 with
     * 2200 gives a factor of 0.55, so 2200x1650; with 512 it gives 512x384. A 1000x800 bitmap
     * stays 1000x800.
     */
    public Bitmap getScaledBitmap(Bitmap originalImageBitmap, int scaledSize) {
        Bitmap scaledBitmap = null;
        int widthScaled  = 1;
        int heightScaled = 1;

        BBLogUtils.logFlow("Image: Original bitmap size: width=" + originalImageBitmap.getWidth() + " height=" + originalImageBitmap.getHeight());

        int height = originalImageBitmap.getHeight();
        int width = originalImageBitmap.getWidth();

        if (height >= scaledSize || width >= scaledSize) {

            // Width is used only when strictly larger, so a square image takes the height branch,
            // with the same result.
            if (height < width) {
                double scaleFactor = scaledSize / ((double) width);
                widthScaled = scaledSize;
                // The cast truncates, so a fractional side is rounded down rather than to nearest.
                heightScaled = (int) (scaleFactor * height);
            } else {
                double scaleFactor = scaledSize / ((double) height);
                heightScaled = scaledSize;
                widthScaled = (int) (scaleFactor * width);
            }

        } else {
            widthScaled = width;
            heightScaled = height;
        }

        scaledBitmap = Bitmap.createScaledBitmap(originalImageBitmap, widthScaled, heightScaled, true);
        return scaledBitmap;
    }

    public int getimageCount() {
        return sImageList.size();
    }

    public void setImageAddedInterface(
            ASImageAddedInterface imageAddedInterface) {
        mImageAddedInterface = imageAddedInterface;
    }

    public void setImagesCacheFolder(String imagesCacheFolder) {
        mImagesCacheFolderName = imagesCacheFolder;
    }

    /**
     * Adopts the caller's list object as this handler's list, without copying it, then notifies
     * the listener.
     */
    public void setsImageList(ArrayList<ASImage> sImageList) {
        this.sImageList = sImageList;
        if (mListChangedHandler != null) {
        	mListChangedHandler.onListChanged();
        }
    }
}
