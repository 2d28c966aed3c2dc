/*
 * Represents one scanned page by its two cache file names, an original and a processed one, plus a
 * thumbnail, a rotation, a crop state and its list position. The constructor writes the bitmap to
 * the cache under both names on background tasks, and it builds the processed thumbnail. Bitmaps
 * are later reloaded from the image handler's cache folder for this position.
 * saveOriginalImageToGallery can copy the original into a public camera folder when enough storage
 * is free.
 */
package com.adobe.libs.scan;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.scan.utils.ASCamToPDFUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ASImage {
	public static enum	IMAGE_SOURCE {CAMERA, GALLERY};
	private static final String CAMERA_IMAGE_DIR_PATH = "/DCIM/Camera/Adobe Reader/";
	private static final int DEFAULT_SAMPLE_SIZE = 1;
	/**
	 * 25 MiB that must stay free on external storage before a gallery copy is written.
	 */
	private static final int REMAINING_MEMORY_THRESHOLD = 25 * 1024 * 1024;

	public static final String STR_ORIGINAL_FILE_NAME_PREFIX = "Camera_";
	public static final String STR_PROCESSED_FILE_NAME_PREFIX = "Processed_";

	private boolean					mAutoEnhanced;
	private boolean					mIsWaitingProcessing;
	private Bitmap					mProcessedThumbnailBitmap;
	private Bitmap					mThumbnailBitmap;
	private boolean					mIsSelected;
	private int						mRotationDegree;
	private IMAGE_SOURCE			mImageSource;
	private ASCropGrabbers			mCropGrabbers;
	private int						mImageListPosition;
	private UUID                    mImageId;
	private String                  mOriginalImageName;
	private String                  mProcessedImageName;

	/**
	 * The same bitmap is cached as the processed image first, with no callback, and then as the
	 * original, whose task gets imageAddedHandler. Until reprocessed, the processed file matches
	 * the original.
	 */
	public ASImage(Bitmap origImage, Bitmap thumbBitmap, UUID id, IMAGE_SOURCE src,
                   ASImageAddedInterface imageAddedHandler,
				   int imageListPosition) {
		mIsWaitingProcessing = false;
		mAutoEnhanced = false;
		mIsSelected = false;
		mRotationDegree = 0;
		mImageListPosition = 0;
		mCropGrabbers =  new ASCropGrabbers();
		mImageId = id;
		mImageSource = src;
		mThumbnailBitmap = thumbBitmap;
		String imageSuffix = ASCamToPDFUtils.generateUniqueSuffixForImage();
		mOriginalImageName = STR_ORIGINAL_FILE_NAME_PREFIX + imageSuffix;
		mProcessedImageName = STR_PROCESSED_FILE_NAME_PREFIX + imageSuffix;
		mImageListPosition = imageListPosition;
		// saves the bitmap to cache and generates bitmap for thumbnail.
		setProcessedBitmap(origImage, null);
		new ASSaveImageInCacheAsyncTask(origImage, mOriginalImageName, imageAddedHandler, mImageListPosition).taskExecute();
	}

	/**
	 * Free bytes on external storage: available blocks multiplied by block size.
	 */
	public static long getFreeSpace() {

		StatFs statFS = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long mBlockSize = statFS.getBlockSize();
		long mAvailableBlocks = statFS.getAvailableBlocks();

		return mAvailableBlocks * mBlockSize;
	}

	/**
	 * Returns the written file, or null when space is short or the stream cannot be opened.
	 * Original images keep their cache name as the file name, while other prefixes get the prefix
	 * plus a timestamp and ".jpg".
	 */
	private File saveBitmap(Bitmap img, String prefix) {
		File imagesDir;
		boolean isSaved = false;
		String root = Environment.getExternalStorageDirectory().toString();
		String datetime = new SimpleDateFormat("yyyyMMdd_HH-mm-ss")
					.format( new Date( ) ) ;
		String imageName = prefix + datetime + ".jpg";
		if	( !prefix.equals(ASImage.STR_ORIGINAL_FILE_NAME_PREFIX) ) {
			imagesDir = new File( root + CAMERA_IMAGE_DIR_PATH + imageName);
		}
		else {
			imagesDir = new File( root + CAMERA_IMAGE_DIR_PATH + mOriginalImageName);
		}

		FileOutputStream fos = null;
		long free = getFreeSpace();
		// Both limits must hold: more than 25 MiB free and more than the bitmap's in-memory byte
		// count.
		if ( ( free > REMAINING_MEMORY_THRESHOLD ) && ( free > img.getByteCount() ) ) {
			File myDirectory = new File(root + CAMERA_IMAGE_DIR_PATH);
			myDirectory.mkdirs();
			try {
				fos = new FileOutputStream(imagesDir);
				// Quality 100 is the highest JPEG quality.
				img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				isSaved = true;
			} catch ( FileNotFoundException f ) {
				BBLogUtils.logFlow("File not found - File not saved. " + f.getMessage());
			} finally {
				if ( fos != null ) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException io) {
						BBLogUtils.logFlow("IOException - File not saved. " + io.getMessage());
					}
				}
			}
		}
		else {
			BBLogUtils.logFlow("Not enough space on disk - File not saved.");
		}

		File savedFile = null;
		if ( isSaved ) {
			savedFile = imagesDir;
		}
		return savedFile;
	}

	/**
	 * Keeps only the processed thumbnail: it is scaled from the full image, and the camera
	 * thumbnail is released.
	 */
	private void setProcessedThumbnailBitmap(Bitmap image) {
	    ASImageHandler handler = ASMultipleImagePreviewActivity.getImageHandler(mImageListPosition);
		// Thumbnail height
		mProcessedThumbnailBitmap = handler.getScaledBitmap(image, 512);
		mThumbnailBitmap = null;
	}

	public boolean IsWaitingProcessing() {
		return mIsWaitingProcessing;
	}

	public void clearRotationDegree() {
		mRotationDegree = 0;
	}

	/**
	 * Default bitmap is loaded with a specific insampleSize.
	 */
	public Bitmap getImageBitmap() {
		return getImageBitmap(DEFAULT_SAMPLE_SIZE);
	}

	/**
	 *
	 * @param inSampleSize sample size used to downsize the bitmap with.
	 */
	public Bitmap getImageBitmap(int inSampleSize) {
		// Reads the original file from the cache folder of the handler at this image's list
		// position. inSampleSize is passed through to the decoder.
		Bitmap image = ASCamToPDFUtils.getImageBitmapFromPath(ASMultipleImagePreviewActivity.getImageHandler(mImageListPosition).getImagesCacheFolder()
				+ File.separator + getImageName(), inSampleSize);

		return image;
	}

	public ASCropGrabbers getImageGrabberHandler() {
		return mCropGrabbers;
	}

	public UUID getImageId() {
		return mImageId;
	}

	public String getImageName() {
		return mOriginalImageName;
	}

	public IMAGE_SOURCE getImageSource() {
		return mImageSource;
	}

	/**
	 *
	 * @param inSampleSize sample size used to downsize the bitmap with.
	 */
	public Bitmap getProcessedBitmap(int inSampleSize) {
		Bitmap image = ASCamToPDFUtils.getImageBitmapFromPath(ASMultipleImagePreviewActivity.getImageHandler(mImageListPosition).getImagesCacheFolder()
				+ File.separator + getProcessedImageName(), inSampleSize);
		return image;
	}

	public String getProcessedImageName() {
		return mProcessedImageName;
	}

	public Bitmap getProcessedThumbnailBitmap() {
		return mProcessedThumbnailBitmap;
	}

	public int getRotationDegree() {
		return mRotationDegree;
	}

	public Bitmap getThumbnailBitmap() {
		return mThumbnailBitmap;
	}

	public boolean isAutoEnhanced() {
		return mAutoEnhanced;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	/**
	 * Discards any corners, rectangle and rotation index saved for this image.
	 */
	public void resetImageGrabberHandler() {
		mCropGrabbers =  new ASCropGrabbers();
	}

	public File saveOriginalImageToGallery() {
		return saveBitmap(getImageBitmap(), ASImage.STR_ORIGINAL_FILE_NAME_PREFIX);
	}

	public void saveProcessedImageToGallery() {

	}

	public void setAutoEnhanced( boolean isAutoEnhanced ) {
		mAutoEnhanced = isAutoEnhanced;
	}

	public void setImageId(UUID id) {
		mImageId = id;
	}

	public void setImageName(String imageName) {
		mOriginalImageName = imageName;
	}

	public void setImageSource(IMAGE_SOURCE src) {
		mImageSource = src;
	}

	public void setIsWaitingProcessing( boolean isInProgress ) {
		mIsWaitingProcessing = isInProgress;
	}

	public void setProcessedBitmap(Bitmap processedBitmap, ASImageAddedInterface imageAddedHandler) {
		new ASSaveImageInCacheAsyncTask(processedBitmap, mProcessedImageName, imageAddedHandler, mImageListPosition).taskExecute();
		setProcessedThumbnailBitmap(processedBitmap);
	}

	public void setRotationDegree(int deg) {
		// The rotation accumulates modulo 360: for example, 270 plus 180 gives 450 % 360 = 90.
		mRotationDegree = (mRotationDegree + deg) % 360;
	}

	public void setSelected( boolean isSelected ) {
		mIsSelected = isSelected;
	}

	public void setThumbnailBitmap(Bitmap bitmap) {
		mThumbnailBitmap = bitmap;
	}
}
