/*
 * Converts bitmaps to and from Base64 PNG text, shrinks them by a whole-number factor, reads
 * rotation from EXIF tags or the media store, rotates and decodes image files, and splits pixels
 * into separate RGB and alpha arrays. Every method is static and keeps no state. scaleBitmap takes
 * its factor from getInSampleSize. The one-argument getImageBitmapFromPath asks for ARGB_8888,
 * which gives the four bytes per pixel that getRawImageDataFromBitmap expects before it wraps its
 * result in BBRawImageData.
 */
package com.adobe.libs.buildingblocks.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class BBImageUtils {

	private static final int RGB_COMPONENTS_PER_PIXEL = 3;

	private BBImageUtils() {}

	/**
	 * A null bitmap gives an empty string. PNG is lossless, so alpha is kept. Base64.DEFAULT
	 * inserts line breaks in long output, and Base64ToBitmap decodes with the same flag.
	 */
	public static String BitmapToBase64(Bitmap bitmap) {
		if (null == bitmap) {
			return "";
		}

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		byte[] byteArray = byteStream.toByteArray();

		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed text. Well-formed text whose
	 * bytes are not a decodable image makes decodeByteArray return null, which is turned into a
	 * checked Exception.
	 */
	public static Bitmap Base64ToBitmap(String bitmapData) throws Exception {
		byte[] decodedBitmapData = Base64.decode(bitmapData, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBitmapData, 0, decodedBitmapData.length);
		if (null == bitmap) {
			throw new Exception("BBImageUtils::Base64ToBitmap: error decoding bitmap string");
		}

		return bitmap;
	}

	/**
	 * Shrinks only by an integer factor, so the result fits inside width x height. For example,
	 * 4000x3000 with a 1000x1000 box gives factor ceil(max(4, 3)) = 4, producing 1000x750. With
	 * factor 1 the same bitmap object is returned unchanged.
	 */
	public static Bitmap scaleBitmap(Bitmap input, int width, int height) {
		long startTime = System.currentTimeMillis();
		int widthToScale = input.getWidth();
		int heightToScale = input.getHeight();
		int inSampleSize = getInSampleSize(widthToScale, heightToScale, width, height);
		if (inSampleSize > 1) {
			input = Bitmap.createScaledBitmap(input, widthToScale / inSampleSize, heightToScale / inSampleSize, false);
		}
		BBLogUtils.logFlow("Time Taken scaleBitmap " + (System.currentTimeMillis() - startTime));
		return input;
	}

	/**
	 * Takes the ceiling of the larger side ratio. For example, 1500x1000 into 1000x1000 gives
	 * ceil(1.5) = 2. Results of 1 or less clamp to 1, so images are never enlarged.
	 */
	public static int getInSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
		int inSampleSize = (int) Math.ceil(Math.max(((float) srcWidth / (float) reqWidth), ((float) srcHeight / (float) reqHeight)));
		return (inSampleSize <= 1) ? 1 : inSampleSize;
	}

	/**
	 * Only the three pure-rotation EXIF values map to angles. A missing tag, flips, transposes or
	 * an IOException all give 0.
	 */
	public static int getOrientationAngle(String imagePath) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
		} catch (IOException e) {
			BBLogUtils.logException("Exception while reading orientation angle from image at path: " +
					imagePath + " exception: ", e);
		}
		return rotate;
	}

	/**
	 * Reads the media store orientation column for the first row. A null or empty cursor, or any
	 * exception, leaves 0. The cursor is closed in finally on every path.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = null;
		int orientation = 0;

		try {
			cursor = context.getContentResolver().query(photoUri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				orientation = cursor.getInt(0);
			}
		} catch (Exception e) {
			BBLogUtils.logFlow("Orientation metadata not available");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return orientation;
	}

	/**
	 * Rotates the whole bitmap around its origin with filtering on. For 90 or 270 degrees, width
	 * and height swap in the result.
	 */
	public static Bitmap rotateImage(Bitmap img, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		return rotatedImg;
	}

	public static Bitmap getImageBitmapFromPath(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return getImageBitmapFromPath(imagePath, options);
	}

	/**
	 * decodeFile returns null when the path cannot be read or decoded, and the caller must handle
	 * that.
	 */
	public static Bitmap getImageBitmapFromPath(String imagePath, BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * Assumes four bytes per pixel in R, G, B, A order (ARGB_8888). The buffer is sized exactly
	 * for that layout.
	 */
	public static BBRawImageData getRawImageDataFromBitmap(Bitmap bmp) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		int numPixels = bmpWidth * bmpHeight;
		int numColorComponents = numPixels * RGB_COMPONENTS_PER_PIXEL;
		// For example, a 2x2 bitmap gives 4 pixels, 12 colour bytes and 16 bytes in total.
		int numAllComponents = numColorComponents + numPixels;						// RGBA

		ByteBuffer buffer = ByteBuffer.allocate(numAllComponents);
		bmp.copyPixelsToBuffer(buffer);

		char[] imageBufferRGB = new char[numColorComponents];
		char[] imageBufferAlpha = new char[numPixels];

		int colorIdx = 0;
		int alphaIdx = 0;
		// Each pass consumes one 4-byte pixel, writing three entries into the RGB array and one
		// into the alpha array, so colorIdx always equals alphaIdx * 3.
		for (int i = 0; i < numAllComponents; i += (RGB_COMPONENTS_PER_PIXEL + 1)) {							// RGBA buffer
			imageBufferRGB[colorIdx] = (char) buffer.get(i);
			imageBufferRGB[colorIdx + 1] = (char) buffer.get(i + 1);
			imageBufferRGB[colorIdx + 2] = (char) buffer.get(i + 2);
			imageBufferAlpha[alphaIdx] = (char) buffer.get(i + RGB_COMPONENTS_PER_PIXEL);

			colorIdx += RGB_COMPONENTS_PER_PIXEL;
			alphaIdx++;
		}

		return new BBRawImageData(imageBufferRGB, imageBufferAlpha, bmpWidth, bmpHeight);
	}

	/**
	 * Holds the arrays exactly as passed, so callers share them with this object. The RGB array
	 * has width*height*3 entries and the alpha array has width*height entries.
	 */
	public static class BBRawImageData {
		private char[] mRGBBuffer;
		private char[] mAlphaBuffer;
		private int mWidth;
		private int mHeight;

		public BBRawImageData(char[] rgbBuffer, char[] alphaBuffer, int width, int height) {
			mRGBBuffer = rgbBuffer;
			mAlphaBuffer = alphaBuffer;
			mWidth = width;
			mHeight = height;
		}

		public char[] getRGBBuffer() {
			return mRGBBuffer;
		}

		public char[] getAlphaBuffer() {
			return mAlphaBuffer;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}
}
