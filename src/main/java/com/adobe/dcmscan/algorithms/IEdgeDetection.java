package com.adobe.dcmscan.algorithms;

import android.graphics.Bitmap;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.adobe.dcmscan.BaseCameraPreview;
import com.adobe.dcmscan.ScanConfiguration;
import com.adobe.dcmscan.document.CleanLevel;
import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.DocClassificationUtils;
import com.adobe.magic_clean.DocDetectionUtils;

import java.util.Vector;

/**
 * Abstraction over document edge detection, cropping, cleaning and classification. findEdges
 * yields one result and findAllEdges one per document; the shown implementation derives findEdges
 * from element 0 of findAllEdges and never returns an empty array. Crop points for
 * cropAndCleanCustom and GetFinalWidthAndHeight are passed as PointF arrays alongside the image.
 * The returned Pair reports both the image and whether tint removal actually happened, since
 * asking for it does not guarantee it.
 */
public interface IEdgeDetection {

    /**
     * Preinitialize libraries.
     */
    public void preInitialize();

    /**
     * Find the main document edges in the given image.
     *
     * @param imageData Image to analyze
     * @param metadata CaptureMetadata with crop document type and live edges
     * @param scanConfig ScanConfiguration for edge detection
     * @return Main corners info for edge detection
     */
    public CCornersInfo findEdges(@NonNull Bitmap imageData, BaseCameraPreview.CaptureMetadata metadata, ScanConfiguration scanConfig);

    /**
     * Find the edges of all documents in the given image.
     *
     * @param imageData Image to analyze
     * @param metadata CaptureMetadata with crop document type and live edges
     * @param scanConfig ScanConfiguration for edge detection
     * @return All corners info calculated per document
     */
    public CCornersInfo[] findAllEdges(@NonNull Bitmap imageData, BaseCameraPreview.CaptureMetadata metadata, ScanConfiguration scanConfig);

    /**
     * Crop the image to the given points and clean it.
     *
     * @param imageData Image to crop and clean
     * @param liveCropPoints Crop points
     * @param cleanLevel Cleaning level to apply
     * @param scanConfig ScanConfiguration for cleaning
     * @param removeTint Whether tint removal is requested
     * @return Cropped and cleaned image, and whether the tint was removed
     */
    public Pair<Bitmap, Boolean> cropAndCleanCustom(@NonNull final Bitmap imageData, @NonNull final PointF[] liveCropPoints, @CleanLevel int cleanLevel,
                                                    ScanConfiguration scanConfig, boolean removeTint);

    /**
     * Detect the document type of the given image.
     *
     * @param imageData Image to analyze
     * @return DocDetectionUtils.DetectedDocType
     */
    public DocDetectionUtils.DetectedDocType detectCameraScan(Bitmap imageData);

    /**
     * Get the final width and height of the document for the given crop points..
     *
     * @param liveCropPoints The live crop points
     * @param imageWidth Image width
     * @param imageHeight Image height
     * @return final width and height output
     */
    public Vector<Integer> GetFinalWidthAndHeight(@NonNull PointF[] liveCropPoints, int imageWidth, int imageHeight);

    /**
     * Perform classification on Bitmap
     *
     * @param imageData Scan Bitmap
     * @return Classification confidence and name
     */
    public DocClassificationUtils.DocClassificationOutput classifyCameraScan(Bitmap imageData);
}
