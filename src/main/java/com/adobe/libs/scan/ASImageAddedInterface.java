package com.adobe.libs.scan;

/**
 * The ASImageAddedInterface class has the methods needed by image added callbacks.
 */
public interface ASImageAddedInterface {
	/**
	 * Handed to ASSaveImageInCacheAsyncTask when ASImage caches the original image.
	 */
	public void imageAdded();
}
