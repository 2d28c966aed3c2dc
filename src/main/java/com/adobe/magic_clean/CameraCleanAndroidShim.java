/*
 * Java front end to the native MagicClean library for corner detection, crop-and-clean and output
 * size. Each public entry point first rejects a null input image, writing
 * kCameraResultInvalidParameter into the output and returning it. GetCorners also stores a
 * downscaled copy in input.mInputImageBD before the native call. The static block loads the
 * library when the class is initialized, before any native method runs.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class CameraCleanAndroidShim {
	private CameraCleanUtils.CameraResult ValidateImageCleaningInput(CameraCleanUtils.ImageCleaningInput input) {
		// TODO: Add other validation checks on the corners if needed.

		if (input.mInputImage == null) {
			return CameraCleanUtils.CameraResult.kCameraResultInvalidParameter;
		}

		return CameraCleanUtils.CameraResult.kCameraResultSuccess;
	}

	private CameraCleanUtils.CameraResult ValidateEdgeDetectionInput(CameraCleanUtils.EdgeDetectionInput input) {
		if (input.mInputImage == null) {
			return CameraCleanUtils.CameraResult.kCameraResultInvalidParameter;
		}

		return CameraCleanUtils.CameraResult.kCameraResultSuccess;
	}

	public CameraCleanUtils.CameraResult GetCorners(CameraCleanUtils.EdgeDetectionInput input, CameraCleanUtils.EdgeDetectionOutput output) {
		// Check if input is valid.
		CameraCleanUtils.CameraResult retCode = ValidateEdgeDetectionInput(input);
		if (retCode != CameraCleanUtils.CameraResult.kCameraResultSuccess) {
			output.mErrorCode = retCode;
			return retCode;
		}

		final int inputHeight = input.mInputImage.getHeight();
		final int inputWidth = input.mInputImage.getWidth();

		// Picks an integer shrink factor from the ratio of pixel area to 320x240, taking the
		// square root, flooring it and clamping it to 1..255. For 1920x1080 the ratio is 27 and
		// the square root is about 5.196, so the factor is 5 and the copy is 384x216; images with
		// no more area than 320x240 keep factor 1.
		double downSampleFactorSq = (inputWidth * inputHeight) / (320.0 * 240.0);
		double downSampleFactor = Math.sqrt(downSampleFactorSq);
		downSampleFactor = Math.floor(downSampleFactor);
		if (downSampleFactor < 1) {
			downSampleFactor = 1;
		} else if (downSampleFactor > 255) {
			downSampleFactor = 255;
		}

		int downSampleFactorInt = (int)downSampleFactor;

		// Integer division truncates, so a side not divisible by the factor drops up to factor-1
		// pixels; filter=false scales without bilinear filtering.
		int dstWidth = inputWidth / downSampleFactorInt;
		int dstHeight = inputHeight / downSampleFactorInt;
		Bitmap inputImageBD = Bitmap.createScaledBitmap(input.mInputImage, dstWidth, dstHeight, false);

		input.mInputImageBD = inputImageBD;
		return getCorners(input, output);
	}

	public CameraCleanUtils.CameraResult CropAndClean(CameraCleanUtils.ImageCleaningInput input,
													  CameraCleanUtils.ImageCleaningOutput output) {
		// Check if input is valid.
		CameraCleanUtils.CameraResult retCode = ValidateImageCleaningInput(input);
		if (retCode != CameraCleanUtils.CameraResult.kCameraResultSuccess) {
			output.mErrorCode = retCode;
			return retCode;
		}

		return cropAndClean(input, output);
	}
	public java.util.Vector<Integer> GetFinalWidthAndHeight(PointF[] cornersVec, final int inputHeight,
											                final int inputWidth) {
		int[] dimension = getFinalWidthAndHeight(cornersVec, inputHeight, inputWidth);

		java.util.Vector<Integer> dimensionVec = new java.util.Vector<Integer>(2);
		// Copies the native two-element result into a Vector, keeping index 0 and index 1 in the
		// order the native call returned them.
		dimensionVec.add(0, dimension[0]);
		dimensionVec.add(1, dimension[1]);

		return dimensionVec;
	}

	// Code below is to establish communication to the native MagicClean binary.
	static {
		System.loadLibrary("MagicClean");
	}

	private native CameraCleanUtils.CameraResult getCorners(CameraCleanUtils.EdgeDetectionInput input,
		CameraCleanUtils.EdgeDetectionOutput output);
	private native CameraCleanUtils.CameraResult cropAndClean(CameraCleanUtils.ImageCleaningInput input,
		CameraCleanUtils.ImageCleaningOutput output);
	private native int[] getFinalWidthAndHeight(PointF[] cornersVec, final int inputHeight, final int inputWidth);
}
