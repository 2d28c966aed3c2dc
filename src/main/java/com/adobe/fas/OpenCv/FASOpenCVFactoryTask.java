/*
 * Classifies a user-selected region of a bitmap as a checkbox, a circle or a text baseline, using
 * OpenCV on a background thread, and reports the result to a listener. setImageParameters must be
 * called before execute. doInBackground crops the region and upsamples it by mScale, then extracts
 * Hough line segments and splits them into horizontal and vertical sets. It then tries checkbox
 * recognition first, circle detection second and baseline search last, and returns the first
 * result that is large enough. Results are divided back by mScale. onPostExecute picks a listener
 * callback by mCheckBoxPass and passes mCallOpenCvAgain, which circle detection may clear.
 */
package com.adobe.fas.OpenCv;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.adobe.fas.DataStorage.FASElement;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FASOpenCVFactoryTask extends AsyncTask<Void, Void, FASRect> {
	
	/**
	 * Static, so it is shared by every task instance and initDebug is skipped once any task has
	 * set it.
	 */
	private static boolean mOpenCVLoaded = false;
	
	// Hough Line Params
	private final double scoe = 2.0;
	private final double sthresh = 40;
	private final int sHoughLineThreshold = 30;
	private final double sMinLineGap = 20;
	private final double sThreshhold = 145;
	private final double sMax = 255;
	private final int sCannyApperture = 3;
	private final int sType = 0;
	
	/**
	 * Source bitmap and the crop rectangle in its pixel coordinates; doInBackground trims the
	 * width and height so the crop stays inside the bitmap.
	 */
	private Bitmap mCropImage = null;
	private int mLeft = 0;
	private int mTop = 0;
	
	/**
	 * Reference point in upsampled-image pixels that findBestBaseline measures line distances
	 * from.
	 */
	private int mTouchX = 0;
	private int mTouchY = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Upsampling factor; doInBackground overwrites it with 4 before any coordinate is divided by
	 * it, so every returned rectangle is divided by 4.
	 */
	private int mScale = 8;
	
	private boolean mdetectCheckBoxAndCircles = true;
	private boolean mCheckBoxType = false;
	
	/**
	 * MIN_CHECKBOX_SIZE is compared with a baseline width after division by mScale;
	 * CV_HOUGH_GRADIENT is passed as the HoughCircles method.
	 */
	private float FAR_AWAY_CHECKBOX = 20;
	private float MIN_RADIUS = 200;
	private float MIN_CHECKBOX_SIZE = 4;
	private int CV_HOUGH_GRADIENT = 3;
	
	private FASIOpenCvOnTaskCompleted mListener;
	private boolean mCallOpenCvAgain;
	private boolean mLongPress = false;
	/**
	 * Chooses the checkbox selection strategy: 1 picks nearest, 2 picks rightmost, anything else
	 * picks leftmost. It also chooses which listener callback receives the result.
	 */
	private int mCheckBoxPass = 0;
	
	/**
	 * Leaves the image unset; if execute runs before setImageParameters, the null bitmap throws
	 * inside doInBackground, the catch handles it, and an empty FASRect is returned.
	 */
	public FASOpenCVFactoryTask(	FASIOpenCvOnTaskCompleted listener, 
									boolean callOpenCvAgain,
									boolean longPress,
									int checkboxPass) {
		mListener = listener;
		mCropImage = null;
		mCallOpenCvAgain = callOpenCvAgain;
		mLongPress = longPress;
		mCheckBoxPass = checkboxPass;
		mWidth = 0;
		mHeight = 0;
		mTop = 0;
		mLeft = 0;
	}
	
	/**
	 * The crop is given in cropImage pixels; nothing is validated here, and over-wide or over-tall
	 * values are clamped later.
	 */
	public void setImageParameters(Bitmap cropImage, int left, int top, int width, int height, boolean checkBoxType, boolean detectCheckBoxAndCircles) {
		
		mCropImage = cropImage;
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
		mdetectCheckBoxAndCircles = detectCheckBoxAndCircles;
		mCheckBoxType = checkBoxType;
	}
	
	@Override
	protected FASRect doInBackground(Void... params) {
		// Returned unchanged when no detector qualifies or when an exception or OutOfMemoryError
		// is caught.
		FASRect faselement = new FASRect();
		
		try {
		
			// Clamp the crop to the bitmap, e.g. image width 500, left 450 and width 100 gives
			// width 50.
			if ( mLeft+mWidth > mCropImage.getWidth() ) {
				mWidth = mCropImage.getWidth() - mLeft;
			}
			
			if ( mTop+mHeight > mCropImage.getHeight() ) {
				mHeight = mCropImage.getHeight() - mTop;
			}
			
			if ( mOpenCVLoaded == false) {
				OpenCVLoader.initDebug();
				mOpenCVLoaded = true;
			}
			
			// Every side grows fourfold, so pixel count grows sixteenfold: a 1000x1000 crop
			// becomes 4000x4000 ARGB, about 64 MB. This is why OutOfMemoryError is caught
			// separately below.
			mScale = 4;
			Bitmap rgba = Bitmap.createBitmap(mCropImage, mLeft, mTop, mWidth, mHeight);
			
			int newWidth = mWidth * mScale;
			int newHeight = mHeight * mScale;
			// createScaledBitmap without filtering keeps hard edges, and the mutable ARGB_8888
			// copy is a pixel format Utils.bitmapToMat accepts.
			Bitmap resizeRgba = Bitmap.createScaledBitmap(rgba, newWidth, newHeight, false).copy(Bitmap.Config.ARGB_8888, true);
			rgba = null;
			
			Mat mRgba = new Mat(resizeRgba.getWidth(), resizeRgba.getHeight(), CvType.CV_8UC1);
			Mat mGray = new Mat();
			Mat mIntermediateMat = new Mat();
			Mat mdst = new Mat();
			Utils.bitmapToMat(resizeRgba, mRgba);
			
			Imgproc.cvtColor(mRgba, mGray, Imgproc.COLOR_RGB2GRAY);

			// Binary threshold (type 0): gray values above 145 become 255 and the rest 0, so light
			// background shades drop out before edge detection.
			Imgproc.threshold(mGray, mIntermediateMat, 145, 255, 0);
			
			Mat lines = new Mat();
			
			// With the centre as reference, baselines are measured around the middle of the crop.
			// With (0,0), findBestBaseline's "nearest line below" becomes the topmost line.
			if ( mCallOpenCvAgain ) {
				mTouchX = resizeRgba.getWidth() / 2;
				mTouchY = resizeRgba.getHeight() / 2;
			} else {
				mTouchX = 0;
				mTouchY = 0;
			}
			
			
			Imgproc.Canny(mIntermediateMat, mdst, 40, 80, 3, false);

			// Probabilistic Hough with 1 px and half-degree resolution, 30 votes, segments at
			// least 10 px long and no gap joining.
			Imgproc.HoughLinesP(mdst, lines, 1, Math.PI / 360, 30, 10, 0);
			
			ArrayList<FASRect> allLines = new ArrayList<FASRect>();
			// Looping over both rows and columns reads every segment whether the result is laid
			// out as one row or one column.
			for (int x = 0; x < lines.rows(); x++) {
				for (int y = 0; y < lines.cols(); y++) {
						
					double[] vec = lines.get(x, y);
					Point pt1 = new Point(vec[0], vec[1]);
					Point pt2 = new Point(vec[2], vec[3]);
					
					// Width and height are signed deltas from the first end point, so they may be
					// negative until the classifiers normalise them.
					allLines.add(new FASRect(pt1.x, pt1.y, pt2.x - pt1.x, pt2.y - pt1.y));
				}
			}
			
			// findHorizontalLines flips negative-width segments in place on the shared objects, so
			// findVerticalLines sees those updated rectangles.
			ArrayList<FASRect> horizontalLineArray = findHorizontalLines(allLines);
			ArrayList<FASRect> verticalLineArray = findVerticalLines(allLines);
			ArrayList<FASRect> mergedLines = mergeHorizontalLine(horizontalLineArray);
			
			
			// Detectors run in priority order: checkbox, then circle, then text baseline; the
			// first whose result passes its size test returns immediately.
			if ( mdetectCheckBoxAndCircles ) {
				faselement = performCheckboxRecognition(resizeRgba, horizontalLineArray, verticalLineArray);
				
				// sminCheckBoxWidth is in crop pixels after division, i.e. at least 40 px in the
				// upsampled image.
				if ( faselement.getWidth() >= sminCheckBoxWidth ) {
					if ( mCheckBoxType ) {
						faselement.setElementType(FASElement.FASElementType.FASElementTypeCheckmark);
					} else {
						faselement.setElementType(FASElement.FASElementType.FASElementTypeCross);
					}
					
					return faselement;
				}

			}
			
			if ( mdetectCheckBoxAndCircles ) {
				// Circle detection works on a fresh scaled copy of the same crop.
				Bitmap rgba1 = Bitmap.createBitmap(mCropImage, mLeft, mTop, mWidth, mHeight);
				Bitmap resizeRgba1 = Bitmap.createScaledBitmap(rgba1, newWidth, newHeight, false).copy(Bitmap.Config.ARGB_8888, true);
				rgba1 = null;
				faselement = detectCircles(resizeRgba1);
				
				if ( faselement.getWidth() >= sminCircleWidth ) {
					faselement.setElementType(FASElement.FASElementType.FASElementTypeDisc);
					return faselement;
				}
			}
			
			if ( mergedLines != null ) {
				// No merged line survived, so retry on the unthresholded image with a minimum
				// segment length of 1, letting faint or short strokes count.
				if ( mergedLines.size() == 0 ) {
					Imgproc.Canny(mRgba, mdst, 40, 80, 3, false);
					Imgproc.HoughLinesP(mdst, lines, 1, Math.PI / 360, 30, 1, 0);
					
					allLines = new ArrayList<FASRect>();
					for (int x = 0; x < lines.rows(); x++) {
						for (int y = 0; y < lines.cols(); y++) {
								
							double[] vec = lines.get(x, y);
							Point pt1 = new Point(vec[0], vec[1]);
							Point pt2 = new Point(vec[2], vec[3]);
							
							allLines.add(new FASRect(pt1.x, pt1.y, pt2.x - pt1.x, pt2.y - pt1.y));
						}
					}
					
					horizontalLineArray = findHorizontalLines(allLines);
					verticalLineArray = findVerticalLines(allLines);
					mergedLines = mergeHorizontalLine(horizontalLineArray);
					
				}
				
				FASRect detectedBaseline = new FASRect();
				// Needs mTouchY set above. adjustBaseLine may then trim the left end at a vertical
				// stroke.
				detectedBaseline = findBestBaseline(detectedBaseline, mergedLines);
				detectedBaseline = adjustBaseLine(detectedBaseline, verticalLineArray);
				
				// Coordinates return to crop scale but stay relative to the crop's top-left
				// corner; mLeft and mTop are not added back.
				detectedBaseline.setOriginX(detectedBaseline.getOriginX()/mScale);
				detectedBaseline.setOriginY(detectedBaseline.getOriginY()/mScale);
				
				detectedBaseline.setWidth(detectedBaseline.getWidth()/mScale);
				detectedBaseline.setHeight(detectedBaseline.getHeight()/mScale);
				
				if ( detectedBaseline.getWidth() > MIN_CHECKBOX_SIZE ) {
					detectedBaseline.setElementType(FASElement.FASElementType.FASElementTypeText);
					return detectedBaseline;
				} else {
					// Fallback using the unmerged horizontal segments, which include the short
					// ones the merge step dropped.
					FASRect textBaseline = findBestBaseline(detectedBaseline, horizontalLineArray);
					textBaseline = adjustBaseLine(textBaseline, verticalLineArray);
					textBaseline.setOriginX(textBaseline.getOriginX()/mScale);
					textBaseline.setOriginY(textBaseline.getOriginY()/mScale);
					
					textBaseline.setWidth(textBaseline.getWidth()/mScale);
					textBaseline.setHeight(textBaseline.getHeight()/mScale);
					
					if ( textBaseline.getWidth() > 0 ) {
						textBaseline.setElementType(FASElement.FASElementType.FASElementTypeText);
						return textBaseline;
					}
				}
			}
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return faselement;
	}
	
	/**
	 * Keeps segments within 0.01 rad of horizontal: width 100 and height 1 gives atan2 about
	 * 0.009999, so it is kept, while height 2 gives about 0.02 and is rejected. A zero-length
	 * segment gives atan2(0,0)=0 and passes.
	 */
	public ArrayList<FASRect> findHorizontalLines(ArrayList<FASRect> allLines) {
		ArrayList<FASRect> horizontalLine = new ArrayList<FASRect>();
		for(FASRect element : allLines) {
			FASRect clipRect = element;
			// Swapping the end points makes width non-negative, so atan2 stays in [-pi/2, pi/2]
			// and the origin is the left end.
			if ( clipRect.getWidth() < 0 ) {
				clipRect.setOriginX(clipRect.getOriginX() + clipRect.getWidth());
				clipRect.setOriginY(clipRect.getOriginY() + clipRect.getHeight());
				
				clipRect.setWidth(-clipRect.getWidth());
				clipRect.setHeight(-clipRect.getHeight());
			}
			double dangle = Math.atan2(clipRect.getHeight(), clipRect.getWidth());
			if ( (dangle > 0.01) || (dangle < -0.01) ) {
				continue;
			}
			horizontalLine.add(element);
		}
		
		return horizontalLine;
	}
	
	/**
	 * Mirror of findHorizontalLines with the axes swapped: segments are flipped to point downward,
	 * then kept if within 0.01 rad of vertical.
	 */
	public ArrayList<FASRect> findVerticalLines(ArrayList<FASRect> allLines) {
		ArrayList<FASRect> horizontalLine = new ArrayList<FASRect>();
		for(FASRect element : allLines) {
			FASRect clipRect = element;
			if ( clipRect.getHeight() < 0 ) {
				clipRect.setOriginX(clipRect.getOriginX() + clipRect.getWidth());
				clipRect.setOriginY(clipRect.getOriginY() + clipRect.getHeight());
				
				clipRect.setWidth(-clipRect.getWidth());
				clipRect.setHeight(-clipRect.getHeight());
			}
			double dangle = Math.atan2(clipRect.getWidth(), clipRect.getHeight());
			if ( (dangle > 0.01) || (dangle < -0.01) ) {
				continue;
			}
			horizontalLine.add(element);
		}
		
		return horizontalLine;
	}

	/**
	 * Lines whose originY differs by less than 40 are grouped; lines narrower than 40*2=80 are
	 * ignored when merging.
	 */
	private final double sminMergeHorizontalLine = 40;
	private final double sminMergeHorizontalLinefactor = 2.0;

	/**
	 * Groups lines by closeness in y to the first remaining line and unions each group's x extent
	 * into one line at the group's smallest y. For example, y=100 spanning x 0..90 and y=120
	 * spanning 50..200 merge into y=100, x 0..200. Grouping is not transitive: with lines at y 0,
	 * 30 and 60, the line at 60 starts its own group.
	 */
	ArrayList<FASRect> mergeHorizontalLine(ArrayList<FASRect> allLines) {
		ArrayList<FASRect> horizontalLine = new ArrayList<FASRect>(allLines.size());
		FASRect masterRect = new FASRect();
		FASRect visualRect = new FASRect();
		ArrayList<FASRect> tempArray = (ArrayList<FASRect>) allLines.clone();
		while (tempArray.size() > 0 ) {
			ArrayList<FASRect> candidates = new ArrayList<FASRect>(allLines.size());
			// The master is always its own candidate (difference 0), so every pass removes at
			// least one line and the loop ends.
			masterRect = tempArray.get(0);
			for ( FASRect line : tempArray ) {
				if ( Math.abs(masterRect.getOriginY() - line.getOriginY()) < sminMergeHorizontalLine ) {
					candidates.add(line);
				}
			}
			
			for ( FASRect line : candidates ) {
				tempArray.remove(line);
			}
			
			visualRect = new FASRect();
			for ( FASRect aLine : candidates ) {
				if ( aLine.getWidth() < sminMergeHorizontalLine * sminMergeHorizontalLinefactor) {
					continue;
				}
				if ( visualRect.getWidth() == 0 ) {
					// This takes the line object itself, so widening visualRect also changes that
					// entry in the caller's list.
					visualRect = aLine;
				} else {
					double originX = visualRect.getOriginX();
					double endX = visualRect.getOriginX() + visualRect.getWidth();
					if ( visualRect.getOriginX() > aLine.getOriginX() ) {
						originX = aLine.getOriginX();
					}
					if ( endX < aLine.getOriginX() + aLine.getWidth() ) {
						endX = aLine.getOriginX() + aLine.getWidth();
					}
					if ( visualRect.getOriginY() > aLine.getOriginY() ) {
						visualRect.setOriginY(aLine.getOriginY());
					}
					
					visualRect.setOriginX(originX);
					visualRect.setWidth(endX-originX);
					
				}
			}
			
			// A group with no line at least 80 wide contributes nothing.
			if(visualRect.getWidth() > 0) {
				horizontalLine.add(visualRect);
			}
			
		}

		return horizontalLine;
	}
	
	/**
	 * Vertical counterpart of mergeHorizontalLine: it groups by originX within 20 and skips lines
	 * shorter than 20. When a later line starts higher, the top moves only halfway toward it,
	 * while the bottom takes the lowest end.
	 */
	ArrayList<FASRect> mergeVerticalLine(ArrayList<FASRect> allLines) {
		ArrayList<FASRect> verticalLine = new ArrayList<FASRect>(allLines.size());
		FASRect masterRect = new FASRect();
		FASRect visualRect = new FASRect();
		ArrayList<FASRect> tempArray = (ArrayList<FASRect>) allLines.clone();
		while (tempArray.size() > 0 ) {
			ArrayList<FASRect> candidates = new ArrayList<FASRect>(allLines.size());
			masterRect = tempArray.get(0);
			for ( FASRect line : tempArray ) {
				if ( Math.abs(masterRect.getOriginX() - line.getOriginX()) < 20 ) {
					candidates.add(line);
				}
			}
			
			for ( FASRect line : candidates ) {
				tempArray.remove(line);
			}
			
			visualRect = new FASRect();
			for ( FASRect aLine : candidates ) {
				if(aLine.getHeight() < 20) {
					continue;
				}
				if ( visualRect.getHeight() == 0 ) {
					visualRect = aLine;
				} else {
					double originY = visualRect.getOriginY();
					double endY = visualRect.getOriginY() + visualRect.getHeight();
					if ( visualRect.getOriginY() > aLine.getOriginY() ) {
						originY = (visualRect.getOriginY() + aLine.getOriginY()) / 2;
					}
					if ( endY < aLine.getOriginY() + aLine.getHeight() ) {
						endY = aLine.getOriginY() + aLine.getHeight();
					}
					if ( visualRect.getOriginX() > aLine.getOriginX() ) {
						visualRect.setOriginX(aLine.getOriginX());
					}
					
					visualRect.setOriginY(originY);
					visualRect.setHeight(endY-originY);
					
				}
			}
			
			if(visualRect.getHeight() > 0) {
				verticalLine.add(visualRect);
			}
		}
		return verticalLine;
	}
	
	/**
	 * Picks the line nearest below mTouchY, then the line nearest above it, and stores their y-gap
	 * as the result's height. For example, touch y=200 with lines at 150, 260 and 400 picks 260
	 * (distance 60), finds 150 above (distance 50), and gives height 110. If nothing lies below,
	 * it returns clipRect with height 0.
	 */
	FASRect findBestBaseline(FASRect clipRect, ArrayList<FASRect> mergedLines) {
		FASRect bestBaseline = new FASRect();
		// 5000 caps the search distance; lines farther than that from the reference point are
		// never chosen.
		int dDistA = 5000;
		int dDistB = 5000;
		for ( int i = 0; i < mergedLines.size(); i++ ) {
			FASRect line = mergedLines.get(i);
			if ( line.getOriginY() > mTouchY ) {
				if ( (line.getOriginY() - mTouchY) < dDistB ) {
					dDistB = (int) line.getOriginY() - mTouchY;
					bestBaseline = line;
				}
			}
		}
		
		if ( bestBaseline.getWidth() > 0 ) {
			FASRect bestBaselineA = new FASRect();
			for ( int i = 0; i < mergedLines.size(); i++ ) {
				FASRect line = mergedLines.get(i);
				if ( line.getOriginY() < mTouchY ) {
					if ( (mTouchY - line.getOriginY()) < dDistA ) {
						dDistA = mTouchY - (int) line.getOriginY();
						bestBaselineA = line;
					}
				}
			}
			
			if ( bestBaselineA.getWidth() > 0 ) {
				// The chosen line object is modified, so the change is also visible in
				// mergedLines.
				bestBaseline.setHeight(bestBaseline.getOriginY() - bestBaselineA.getOriginY());
			}
		} else {
			
			clipRect.setHeight(0);
			return clipRect;
		}
		
		return bestBaseline;
	}
	
	/**
	 * Finds the nearest vertical stroke strictly inside the baseline's x span that starts above
	 * the baseline and ends no more than 80 px above it. If that stroke is less than half the
	 * width from the left end, the baseline is cut to start there. For example, x=100 and width
	 * 300 with a stroke at 150 gives x=150 and width 250; a stroke at 300 (offset 200 ≥ 150)
	 * leaves it unchanged.
	 */
	FASRect adjustBaseLine(FASRect baseline, ArrayList<FASRect> verticalLines) {
		// Starting at the full width means that with no matching stroke the half-width test fails
		// and the baseline is kept.
		double dDiff = baseline.getWidth();
		for( FASRect vertLine : verticalLines ) {
			if ( vertLine.getOriginX() > baseline.getOriginX() ) {
				if ( vertLine.getOriginX() < baseline.getOriginX()+ baseline.getWidth() ) {
					if ( vertLine.getOriginY() < baseline.getOriginY() ) {
						if ( vertLine.getOriginY() + vertLine.getHeight() + (80) > baseline.getOriginY() ) {
							if ( ( vertLine.getOriginX() - baseline.getOriginX() ) < dDiff ) {
								dDiff = vertLine.getOriginX() - baseline.getOriginX();
							}
						}
					}
				}
			}
		}
		
		if ( dDiff > 0 ) {
			if ( dDiff < (baseline.getWidth() / 2) ) {
				baseline.setOriginX(baseline.getOriginX() + dDiff);
				baseline.setWidth(baseline.getWidth() - dDiff);
			}
		}
		
		return baseline;
	}
	
	
	/**
	 * Sorts the merged verticals left to right and hands them to performCombFieldRecognitionOnVert
	 * with isfirstPass set. The verticalLines list goes in as the set that validateCombCell tests
	 * cell end points against.
	 */
	private FASRect performCombFieldRecognition(ArrayList<FASRect> horizontalLines, ArrayList<FASRect> verticalLines, ArrayList<FASRect> mergedVerticalLines) {
		FASRect colRect = new FASRect();
		
		boolean isfirstPass = true;
		ArrayList<FASRect> vertLines = (ArrayList<FASRect>) mergedVerticalLines.clone();
		Collections.sort(vertLines , new Comparator<FASRect>() {
			@Override
			public int compare(FASRect lhs, FASRect rhs) {
				if ( lhs.getOriginX() < rhs.getOriginX() ) {
					return -1;
				}
				return lhs.getOriginX() == rhs.getOriginX() ? 0 : 1;
			}
		});
		
		colRect = performCombFieldRecognitionOnVert(verticalLines, vertLines, isfirstPass);
		colRect.getElementType();
		return colRect;
	}
	
	/**
	 * True when the point lies within 20 px vertically of some line's y and within that line's x
	 * span extended by 20 px on both sides.
	 */
	boolean containPiont (ArrayList<FASRect> horizontalLine, Point ptIntersect) {
		boolean isContained = false;
		for ( int i = 0; i < horizontalLine.size(); i++ ) {
			FASRect line = horizontalLine.get(i);
			if ( Math.abs(ptIntersect.y - line.getOriginY()) < kHoughLinesMinLineLength) {
				if ( ptIntersect.x > line.getOriginX() - kHoughLinesMinLineLength ) {
					if ( ptIntersect.x < line.getOriginX() + line.getWidth() + kHoughLinesMinLineLength ) {
						isContained = true;
						break;
					}
				}
			}
		}
		return isContained;
	}
	
	/**
	 * Bitmask of closed edges: bit 1 when the top-centre point touches a line, bit 2 when the
	 * bottom-centre point does, so 3 means both.
	 */
	int validateCombCell( ArrayList<FASRect> horizontalLine, FASRect verticalRect) {
		Point ptIntersect = new Point();
		int rectHit = 0;
		
		ptIntersect.x = verticalRect.getOriginX() + verticalRect.getWidth()/2;
		ptIntersect.y = verticalRect.getOriginY();
		if ( containPiont(horizontalLine, ptIntersect) ) {
			rectHit |= 1;
		}
		
		ptIntersect.x = verticalRect.getOriginX() + verticalRect.getWidth()/2;
		ptIntersect.y = verticalRect.getOriginY() + verticalRect.getHeight();
		if ( containPiont(horizontalLine, ptIntersect) ) {
			rectHit |= 2;
		}
		
		return rectHit;
	}
	
	/**
	 * MIN_WIDTH_DIFF is the minimum height for a vertical line to count; kHoughLinesMinLineLength
	 * is the end-point tolerance here and in containPiont.
	 */
	float MIN_WIDTH_DIFF = 40;
	float kHoughLinesMinLineLength = 20;

	/**
	 * For each tall vertical line from index 1 on, it searches for partners of similar height
	 * whose bottoms align within 20 px. It looks for one on the left and one on the right at a
	 * horizontal distance close to the line's own height, which suggests square cells. Lines left
	 * of foundLast are skipped, so a rejected cell moves the search rightward. When both partners
	 * are found, the result spans from the left partner and its y moves to the bottom.
	 */
	private FASRect performCombFieldRecognitionOnVert(ArrayList<FASRect> horizontalLine, ArrayList<FASRect> verticalLine, boolean isFirstPass) {
		FASRect result = null;
		
		float foundLast = -1;
		FASRect prevElem = null;
		FASRect rrRect = null;
		boolean kFoundSmall = false;
		FASRect fmRect = null;
		int originRect = 0;
		
		for(int i = 1; i < verticalLine.size(); i++) {
			FASRect aLine = verticalLine.get(i);
			
			if ( aLine.getHeight() > MIN_WIDTH_DIFF ) {
				float lineMaxHt1 = (float) (aLine.getHeight() * 0.5);
				float lineMaxY1 = (float) (aLine.getOriginY() + aLine.getHeight());
				
				kFoundSmall = false;
				boolean kFoundRect = false;
				
				for ( int j = 0; j < verticalLine.size(); j++ ) {
					FASRect bLine = verticalLine.get(j);
					float lineMaxY2 = (float) (bLine.getOriginY() + bLine.getHeight());
					double lineX2 = bLine.getOriginX();
					
					if ( lineX2 < foundLast ) {
						continue;
					}
					
					if ( bLine.getHeight() > MIN_WIDTH_DIFF ) {
						if ( Math.abs(lineMaxY1 - lineMaxY2) >= kHoughLinesMinLineLength) {
							continue;
						}
					}
					else {
						continue;
					}
					
					// Partner height must differ by less than half of aLine's height, e.g. height
					// 60 accepts partners between 31 and 89.
					if (Math.abs(aLine.getHeight() - bLine.getHeight()) < lineMaxHt1) {
						// Find the small missing line on the left
						if ( kFoundSmall == false && (aLine.getOriginX() > bLine.getOriginX()) && ( Math.abs(aLine.getHeight() - aLine.getOriginX() + bLine.getOriginX()) < lineMaxHt1)) {
							// The first pass validates the cell against the lines; an open bottom
							// (mask at most 1) records foundLast and abandons this aLine.
							if (( isFirstPass == true )) {
								FASRect tempLine = aLine;
								tempLine.setOriginX(bLine.getOriginX());
								tempLine.setWidth(tempLine.getOriginX() - bLine.getOriginX());
								originRect = validateCombCell(horizontalLine, tempLine);
								if ( originRect <= 1 ) {
									foundLast = (float) tempLine.getOriginX();
									break;
								} else {
									prevElem = bLine;
								}
							} else {
								// On later passes, the first left match is kept in fmRect and
								// returned if no complete cell is found.
								if (( fmRect == null )) {
									FASRect newFMRect = aLine;
									newFMRect.setOriginX(bLine.getOriginX());
									newFMRect.setWidth(newFMRect.getOriginX() - bLine.getOriginX() + 0.5);
									newFMRect.setOriginY(newFMRect.getOriginY() + newFMRect.getHeight());
									result = newFMRect;
									prevElem = bLine;
									fmRect = result;
								} else {
									prevElem = bLine;
								}
							}
							
							kFoundSmall = true;
						}
						
						// No line found on the left before reaching this one, stop searching
						if ( kFoundSmall == false && aLine.getOriginX() <= bLine.getOriginX() ) {
							break;
						}
						
						// Look for the line on the right side
						if ( kFoundRect == false && aLine.getOriginX() < bLine.getOriginX() && Math.abs(aLine.getHeight() - bLine.getOriginX() + aLine.getOriginX()) < lineMaxHt1 ) {
							if ( isFirstPass == true ) {
								FASRect tempRect = aLine;
								tempRect.setWidth(bLine.getOriginX() - aLine.getOriginX());
								int ret = validateCombCell(horizontalLine, tempRect);
								if ( ret <= 1 || originRect != ret ) {
									foundLast = (float) tempRect.getOriginX();
									break;
								}
							}
							rrRect = bLine;
							kFoundRect = true;
						}
						
						// kFoundSmall is only set after prevElem has been assigned, so when both
						// flags are set below, prevElem and rrRect are non-null.
						if ( kFoundSmall == true && kFoundRect == true ) {
							break;
						}
					}
				}
				
				if ((kFoundRect == true) && (kFoundSmall == true)) {
					aLine.setOriginX(prevElem.getOriginX());
					aLine.setWidth(rrRect.getOriginX() - (prevElem.getOriginX()/2) + 0.5);
					aLine.setOriginY(aLine.getOriginY() + aLine.getHeight());
					
					result = aLine;
					break;
				}
			}
		}
		
		if( isFirstPass == false && result == null ) {
			result = fmRect;
		}
		
		return result;
	}

	/**
	 * The touch point is the centre of the upsampled bitmap. Candidates need at least two lines in
	 * each direction, and the chosen rectangle is divided by mScale; with no candidates, the empty
	 * selRect is returned.
	 */
	FASRect performCheckboxRecognition(Bitmap bm, ArrayList<FASRect> mergedHorizontalLine, ArrayList<FASRect> mergedVerticalLine) {
		ArrayList<FASRect> candiate = new ArrayList<FASRect>();
		FASRect selRect = new FASRect();
		if ( mergedHorizontalLine.size() >= 2 && mergedVerticalLine.size() >= 2 ) {
			candiate	= findCheckbox(mergedHorizontalLine, mergedVerticalLine);
		}
		
		Point touchPoint = new Point();
		touchPoint.x = (bm.getWidth()/2);
		touchPoint.y = (bm.getHeight()/2);
		
		if ( candiate.size() > 0 ) {
			FASRect closestRect;
			if ( mCheckBoxPass == 1 )  {
				closestRect = findClosestRectOnPass1(touchPoint, candiate);
			} else if ( mCheckBoxPass == 2) {
				closestRect = findClosestRectonPass2(touchPoint, candiate);
			} else {
				closestRect = findClosestRectonPass3(touchPoint, candiate);
			}
			selRect = new FASRect(closestRect.getOriginX()/mScale,
					closestRect.getOriginY()/mScale,
					closestRect.getWidth()/mScale,
					(closestRect.getHeight()/mScale));
		}
		
		return selRect;
	}
	
	/**
	 * Treats each horizontal line of width w as one edge of a square of side w. It first looks for
	 * two vertical sides rising by w from its ends plus a matching edge w above, then for sides
	 * descending by w plus an edge w below. Each square whose parts all match within 70% of w is
	 * added unless a near-duplicate is already listed.
	 */
	ArrayList<FASRect> findCheckbox (ArrayList<FASRect> horizontalLine, ArrayList<FASRect> verticalLine) {
		ArrayList<FASRect> checkBoxArray = new ArrayList<FASRect>(horizontalLine.size());
		FASRect commRect = new FASRect();
		for ( FASRect horLine : horizontalLine ) {
			// Tolerance is the integer part of 0.7*w; e.g. w=100 gives 70. A line narrower than
			// about 1.43 px gives 0, and then nothing can match.
			int sThreshhold = (int) (horLine.getWidth() * sMinCheckBox);
			FASRect topRect = new FASRect();
			FASRect bottomRect = new FASRect();
			FASRect rightRect = new FASRect();
			
			FASRect leftRect = new FASRect();
			leftRect.setHeight(horLine.getHeight());
			leftRect.setOriginY(horLine.getOriginY());
			leftRect.setWidth(horLine.getWidth());
			leftRect.setOriginX(horLine.getOriginX());
			
			FASRect commRectA = new FASRect();
			rightRect.setHeight(horLine.getWidth());
			rightRect.setOriginX(horLine.getOriginX());
			rightRect.setOriginY(horLine.getOriginY() - rightRect.getHeight());
			topRect.setHeight(horLine.getWidth());
			topRect.setOriginX(horLine.getOriginX() + horLine.getWidth());
			topRect.setOriginY((horLine.getOriginY() - horLine.getWidth()));
			leftRect.setOriginY((horLine.getOriginY() - horLine.getWidth()));
			
			FASRect aRect = findLineInArray(rightRect, verticalLine, sThreshhold);
			FASRect rectB = findLineInArray(topRect, verticalLine, sThreshhold);
			FASRect rectC = findLineInArray(leftRect, horizontalLine, sThreshhold);
			
			// findLineInArray returns a fresh FASRect on no match, so a zero height or width here
			// means that side is missing.
			boolean isRectLeft = (aRect.getHeight() > 0);
			boolean isRectRight = (rectB.getHeight() > 0);
			boolean isRectBottom = (rectC.getWidth() > 0);
			
			if ( isRectLeft && isRectRight && isRectBottom ) {
				double maxHeight = aRect.getHeight() > rectB.getHeight() ? aRect.getHeight() : rectB.getHeight();
				double maxWidth = rectC.getWidth() > horLine.getWidth() ? rectC.getWidth() : horLine.getWidth();
				
				commRectA.setHeight(maxHeight);
				commRectA.setWidth(maxWidth);
				commRectA.setOriginX(horLine.getOriginX());
				commRectA.setOriginY(horLine.getOriginY() - commRectA.getHeight());
				
				bottomRect = findLineInArray(commRectA, checkBoxArray, sThreshhold);
				
				if ( ( bottomRect.getHeight() == 0 ) && ( bottomRect.getWidth() == 0 ) ) {
					checkBoxArray.add(commRectA);
				}
			}

			rightRect.setHeight(horLine.getWidth());
			rightRect.setOriginX(horLine.getOriginX());
			rightRect.setOriginY((horLine.getOriginY()));
			
			topRect.setHeight(horLine.getWidth());
			topRect.setOriginX(horLine.getOriginX() + horLine.getWidth());
			topRect.setOriginY((horLine.getOriginY()));

			leftRect.setOriginY((horLine.getOriginY() + horLine.getWidth()));

			FASRect newRectA = findLineInArray(rightRect, verticalLine, sThreshhold);
			FASRect leftRectA = findLineInArray(topRect, verticalLine, sThreshhold);
			FASRect rectD = findLineInArray(leftRect, horizontalLine, sThreshhold);

			boolean isRightTop = ( newRectA.getHeight() > 0 );
			boolean isRightBottom = ( leftRectA.getHeight() > 0 );
			boolean isLeftTop = ( rectD.getWidth() > 0 );

			if ( isRightTop && isRightBottom && isLeftTop ) {
				double maxHeight = newRectA.getHeight() > leftRectA.getHeight() ? newRectA.getHeight() : leftRectA.getHeight();
				double maxWidth = rectD.getWidth() > horLine.getWidth() ? rectD.getWidth() : horLine.getWidth();
				
				commRectA.setHeight(maxHeight);
				commRectA.setWidth(maxWidth);
				commRectA.setOriginX(horLine.getOriginX());
				commRectA.setOriginY(horLine.getOriginY());
		
				FASRect existingRect = findLineInArray(commRectA, checkBoxArray, sThreshhold);
				
				if ( ( existingRect.getHeight() == 0 ) && ( existingRect.getWidth() == 0 ) ) {
					checkBoxArray.add(commRectA);
				}
			}
		}
		
		return checkBoxArray;
	}
	
	/**
	 * Returns the first entry whose x, y, width and height each differ from the probe by less than
	 * threshold, otherwise a new FASRect. Vertical probes leave width unset, so they match
	 * segments of near-zero width.
	 */
	FASRect findLineInArray(FASRect line, ArrayList<FASRect> lineArray, int threshold) {
		FASRect selLine = new FASRect();
		FASRect lastLine = new FASRect();
		
		for(FASRect aLine : lineArray ) {
			if ( ( Math.abs(line.getHeight() - aLine.getHeight()) < threshold ) ) {
				if ( ( Math.abs(line.getWidth() - aLine.getWidth()) < threshold ) ) {
					if ( ( Math.abs(line.getOriginX() - aLine.getOriginX()) < threshold ) ) {
						if ( ( Math.abs(line.getOriginY() - aLine.getOriginY()) < threshold ) ) {
							lastLine = aLine;
							selLine = lastLine;
							break;
						}
					}
				}
			}
		}
		
		return selLine;
	}

	/**
	 * Starts from the first rectangle whatever its size. It then lets only rectangles at least
	 * sminCircleWidth*mScale wide (40 px) compete on Manhattan distance between the touch point
	 * and origin plus half the size.
	 */
	FASRect findClosestRectOnPass1 (Point touchPoint, ArrayList<FASRect> outputArray) {
		FASRect selRect = new FASRect();
		
		if ( outputArray.size() > 0 ) {
			selRect = outputArray.get(0);
			float selDist = (float) (Math.abs( touchPoint.x - selRect.getOriginX() - ( selRect.getWidth()/2) ) + Math.abs( touchPoint.y - selRect.getOriginY() - ( selRect.getHeight()/2)) );

			for ( FASRect rect : outputArray ) {
				if ( rect.getWidth() >= sminCircleWidth * mScale ) {
					float dDist = (float) ( Math.abs( touchPoint.x - rect.getOriginX() - ( rect.getWidth()/2)) + Math.abs( touchPoint.y - rect.getOriginY() - ( rect.getHeight()/2)) );
					if ( dDist < selDist ) {
						selRect = rect;
						selDist = dDist;
					}
				}
			}
		}
		
		return selRect;
	}
	
	FASRect findClosestRectonPass2(Point toucPoint, ArrayList<FASRect> rectArray ){
		
		FASRect selRect = new FASRect();
		
		ArrayList<FASRect> findOutputRect = new ArrayList<FASRect>();
		findOutputRect = (ArrayList<FASRect>) rectArray.clone();
		
		
		// Descending by originX, so the loop below returns the rightmost rectangle at least 40 px
		// wide, or the first in that order if none is.
		Collections.sort(findOutputRect , new Comparator<FASRect>() {
			@Override
			public int compare(FASRect lhs, FASRect rhs) {
				if ( lhs.getOriginX() > rhs.getOriginX() ) {
					return -1;
				}
				return lhs.getOriginX() == rhs.getOriginX() ? 0 : 1;
			}
		});
		
		if ( findOutputRect.size() > 0 ) {
			selRect = findOutputRect.get(0);
			for ( FASRect rect : findOutputRect ) {
				if ( rect.getWidth() >= sminCircleWidth * mScale ) {
					selRect = rect;
					break;
				}
			}
		}
		return selRect;
	}
	
	
	FASRect findClosestRectonPass3(Point toucPoint, ArrayList<FASRect> rectArray ){
		
		FASRect selRect = new FASRect();
		
		ArrayList<FASRect> findOutputArray = new ArrayList<FASRect>();
		findOutputArray = (ArrayList<FASRect>) rectArray.clone();

		// Ascending by originX, so this pass yields the leftmost rectangle at least 40 px wide, or
		// the leftmost overall if none qualifies.
		Collections.sort(findOutputArray , new Comparator<FASRect>() {
			@Override
			public int compare(FASRect lhs, FASRect rhs) {
				if ( lhs.getOriginX() < rhs.getOriginX() ) {
					return -1;
				}
				return lhs.getOriginX() == rhs.getOriginX() ? 0 : 1;
				
			}
		});
		
		if ( findOutputArray.size() > 0 ) {
			selRect = findOutputArray.get(0);
			for ( FASRect rect : findOutputArray ) {
				if ( rect.getWidth() >= sminCircleWidth * mScale ) {
					selRect = rect;
					break;
				}
			}
		}
		return selRect;
	}

	/**
	 * Circle rectangles have the centre as origin and the radius as width. The nearest qualifying
	 * circle replaces the empty rect only if it is closer to the image centre than that rect's own
	 * position, and the result is divided by mScale.
	 */
	private FASRect detectCircles(Bitmap bm ) {
		
		FASRect rect = new FASRect();
		@SuppressWarnings("unused")
		ArrayList<FASRect> rectArray = new ArrayList<FASRect>();
		
		Point point = new Point();
		point.x = (bm.getWidth()/2);
		point.y = (bm.getHeight()/2);

		ArrayList<FASRect> circleArray = detectCirclesOnImage(bm);
		
		if ( circleArray != null && circleArray.size() > 0) {
			FASRect selRect = findClosestRectOnPass1(point, circleArray);
			
			float lastMinDist = (float) ( Math.abs( point.x - rect.getOriginX() - ( rect.getWidth()/2)) + Math.abs( point.y - rect.getOriginY() - ( rect.getHeight()/2)) );
			float newMinDist = (float) ( Math.abs( point.x - selRect.getOriginX() - ( selRect.getWidth()/2)) + Math.abs( point.y - selRect.getOriginY() - ( selRect.getHeight()/2)) );
			
			if ( lastMinDist > newMinDist ) {
				rect = selRect;
			}
			
			rect = new FASRect(
					rect.getOriginX()/mScale,
					rect.getOriginY()/mScale,
					rect.getWidth()/mScale,
					rect.getHeight()/mScale);

		}
		
		return rect;
	}
	
	/**
	 * 9x9 Gaussian kernel with sigma 2 in both directions. The minimum widths are in crop pixels
	 * after division by mScale, and sMinCheckBox is the tolerance fraction used by findCheckbox.
	 */
	private final double sGaussianSize = 9;
	private final double sGaussianBlurSigmaX = 2;
	private final double sGaussianBlurSigmaY = 2;
	
	private final double sminCheckBoxWidth = 10;
	private final double sminCircleWidth = 10;

	private final int sMinRadius = 20;

	private final int sMaxRadius = 150;
	
	private double sminDist = 80;
	private final double scircledegree = 360;
	private final double sdoubleMinAngle = 0.01;
	private final double sMinCheckBox = 0.7;
	
	/**
	 * Runs HoughCircles on a blurred grayscale copy and returns circles fully inside the image as
	 * FASRect(centre x, centre y, radius, 0). It returns an empty list when more than five are
	 * found, and null when a sampled rim looks white or an exception occurs.
	 */
	private ArrayList<FASRect> detectCirclesOnImage (  Bitmap bm ) {
		ArrayList<FASRect> circleOutput = null;
		
		try {
			
			// Minimum distance between centres is a quarter of the width, e.g. 100 px for a 400 px
			// wide bitmap.
			sminDist = bm.getWidth() / 4;
			
			Mat mRgba = new Mat(bm.getWidth(), bm.getHeight(), CvType.CV_8UC1);
			Mat mGray = new Mat();
			Mat mgaussian = new Mat();
			Utils.bitmapToMat(bm, mRgba);
			
			Imgproc.cvtColor(mRgba, mGray, Imgproc.COLOR_RGB2GRAY);
			
			Imgproc.GaussianBlur(mGray, mgaussian, new Size(sGaussianSize, sGaussianSize), sGaussianBlurSigmaX, sGaussianBlurSigmaY);
			
			Mat circles = new Mat();
			
			// dp 1.0, Canny upper threshold sParam1, accumulator threshold 30, radii 20 to 150 px
			// in the upsampled image.
			Imgproc.HoughCircles(mgaussian, circles, CV_HOUGH_GRADIENT, 1.0, sminDist, sParam1, 30, sMinRadius, sMaxRadius);
			
			ArrayList<FASRect> circleArray = new ArrayList<FASRect>();
			if ( circles.cols() > 0 ) {
				// Finding any circle clears the flag that onPostExecute passes on to the listener.
				mCallOpenCvAgain = false;
			}
			
			if(circles.cols() > 5) {
				
			} else {
				for ( int x = 0; x < circles.cols(); x++ ) {
					double vCircle[] = circles.get(0,x);
					
					if ( vCircle == null ) {
						break;
					}
					
					Point pt = new Point( Math.round(vCircle[0]), Math.round(vCircle[1]) );
					int radius = (int) Math.round(vCircle[2]);
					
					// Sample random points on the circle; too many white pixels rejects the detection
					int precount = 0;
					for ( int i = 1; i <= 30; i++ ) {
						SecureRandom rnd = new SecureRandom();
						// The integer in [0,180) is passed directly to cos and sin, which take
						// radians.
						int nextInt = rnd.nextInt((int) (scircledegree/2));
						double dAngle = nextInt;

						double dX = Math.cos(dAngle) * radius;
						double dY = Math.sin(dAngle) * radius;
						
						// Points outside the image return no pixel and are not counted.
						double[] pixelValues = mgaussian.get((int) (pt.y + dY), (int) (pt.x + dX));
						if ( pixelValues != null ) {
							if ( pixelValues[0] == 255 ) { // White Pixels of the Drawn Circle
								precount++;
								if( precount >= 3 ) {
									// Three exact-white rim samples abandon the whole detection,
									// not only this circle.
									return null;
								}
							}
						}
						
					}

					// Only circles whose centre and full bounding square lie strictly inside the
					// bitmap are kept.
					if ( pt.x > 0 && pt.x < bm.getWidth() && pt.y > 0 && pt.y < bm.getHeight() ) {
						if ( pt.x - radius > 0 && pt.x + radius < bm.getWidth() && ( pt.y - radius > 0 ) && ( pt.y + radius < bm.getHeight() ) ) {
							circleArray.add(new FASRect(pt.x, pt.y, radius, 0));
						}
					}
				}
			}
			
			circleOutput = circleArray;
			
			return circleOutput;
		} catch (Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Upper Canny threshold given to HoughCircles.
	 */
	private double sParam1 = 50;
	@SuppressWarnings("unused")
	private final double sParam2 = 30;
	private final double sDp = 1.0;

	
	/**
	 * Runs on the UI thread after doInBackground. mCallOpenCvAgain reflects any change made by
	 * circle detection, and pass 1 additionally sends true.
	 */
	@Override
	protected void onPostExecute(FASRect faselement) {
		if ( mCheckBoxPass == 1 ) {
			mListener.onOpenCVTaskCompleted(faselement, mCallOpenCvAgain, mLongPress, true);	
		}
		else if (mCheckBoxPass == 2) {
			mListener.onOpenCVTaskCompletedCombFieldDetectionPass2(faselement, mCallOpenCvAgain, mLongPress);
		} else {
			mListener.onOpenCVTaskCompletedCombFieldDetectionPass3(faselement, mCallOpenCvAgain, mLongPress);
		}
	}
}
