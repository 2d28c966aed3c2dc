/*
 * Lets the user drag the crop grabbers on one scanned image and rotate it, then returns result
 * flags to the calling activity. onCreate runs initComponents, which takes an ASImage from the
 * ASMultipleImagePreviewActivity handler chosen by the intent's list index and image index, shows
 * its bitmap and wires the listeners. A one-time layout callback places the grabbers, and
 * ImageViewTouchListener moves them, checking every step. Saving stores the grabber positions and,
 * if anything changed, writes the bitmap in a background task before handleFinish reports back.
 * Back and home ask for confirmation while mIsChanged is set; it starts true and only
 * handleDiscard clears it.
 */
package com.adobe.libs.scan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.adobe.analytics.Analytics.AnalyticsWrapper;
import com.adobe.libs.scan.utils.ASCamToPDFUtils;

/**
 * enhance image the user has selected.
 */
public class ASSingleImageEnhanceActivity extends Activity {
	/**
	 * Extra keys of the result intent built by handleFinish.
	 */
	public static final String CALLER_NAME_KEY = "Caller";
	public static final String CHANGED_KEY = "Change";
	public static final String ROTATED_KEY = "Rotation";
	public static final String GRABBERS_MOVED_KEY = "Grabbers Moved";
	private static final String CALLER_ACTIVITY_VALUE = "Enhance";
	private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;
	/**
	 * Image index used when the intent carries no "Image Index" extra.
	 */
	private static int SINGLE_IMAGE_POSITION = 0;
	/**
	 * image bitmap
	 */
	private Bitmap mImageBitmap;
	/**
	 * image imageview
	 */
	private ASCropImageView mImageView;
	/**
	 * position point of grabber
	 */
	private Point mCurrentGrabberPoint = null;
	/**
	 * if grabbers were moved.
	 */
	private boolean mGrabbersMoved = false;
	/**
	 * if image is rotated.
	 */
	private boolean mRotated = false;
	/**
	 * Total degrees applied by rotateImage, in steps of 90 and never reduced modulo 360;
	 * handleDiscard rotates by (360 - angle) % 360, so after three rotations (270) it rotates by
	 * 90 to restore the original orientation.
	 */
	private int mRotationAngle = 0;
	/**
	 * if need to save image.
	 */
	private boolean mIsChanged = true;
	/**
	 * if fixed grabbers position
	 */
	private boolean mGrabbersSet = false;
	/**
	 * page to next button
	 */
	private ImageButton mNextActivityButton = null;
	/**
	 * Which image handler of ASMultipleImagePreviewActivity to use; it stays 0 unless "Image
	 * Index" is present, even when "Image List Index" is supplied.
	 */
	private int postion = 0;
	/**
	 * Makes the Crop:Start event log only on the first grabber touch of this activity instance.
	 */
	private boolean mIsCropStart = true;

	private View.OnTouchListener mOnTouchListener = null;

	/**
	 * Action broadcast through LocalBroadcastManager by forceFinish.
	 */
	private final String FINISH_ACTIVITY_ACTION = "ACTIVITY_FINISHED";

	/**
	 * discard edits confirmation dialog
	 */
	private AlertDialog mDiscardEditDialog = null;

	/**
	 * finish current activity and broadcast that it has finished.
	 */
	private void forceFinish() {
		// Used when the activity is recreated from saved state, where initComponents is skipped
		// and mImage and the views are never set up.
		finish();
		Intent intent = new Intent(FINISH_ACTIVITY_ACTION);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * discard edit of crop
	 */
	private void handleDiscard() {
		// Undo Rotation
		mImageBitmap = ASCamToPDFUtils.rotateImage(mImageBitmap, (360 - mRotationAngle) % 360);
		// Clearing the flags makes handleFinish report no change, no rotation and no grabber
		// movement.
		setmChanged(false);
		mGrabbersMoved = false;
		mRotated = false;
		handleFinish();
	}

	/**
	 * finish and return CHANGED_KEY, CALLER_NAME_KEY, ROTATED_KEY, GRABBERS_MOVED_KEY
	 * to the caller.
	 */
	private void handleFinish() {
		// The result carries the four flags, with CALLER_NAME_KEY fixed to "Enhance".
		Intent intent = new Intent();
		intent.putExtra(CHANGED_KEY, mIsChanged);
		intent.putExtra(CALLER_NAME_KEY, CALLER_ACTIVITY_VALUE);
		intent.putExtra(ROTATED_KEY, mRotated);
		intent.putExtra(GRABBERS_MOVED_KEY, mGrabbersMoved);

		setResult(RESULT_OK, intent);
		finish();
	}

	private void handleSave() {
		AnalyticsWrapper.logEvent("TakePicture:Tools",
				"TakePicture:Crop",
				"TakePicture:Crop:Completed", null);

		// Grabber positions are stored even when mIsChanged is false, before the branch decides
		// whether to write the bitmap.
		mImageView.saveGrabberPositions();

		if (!mIsChanged) {
			handleFinish();
		} else {
			// handleFinish runs from onPostExecute, so the result reaches the caller only after
			// the bitmap write has completed.
			new ASSaveImageInCacheAsyncTask(mImageBitmap, mImage.getImageName(), null, postion) {

				@Override
				protected void onPostExecute(Void result) {
					/**
					 * get mImageList with postion.
					 */
					if (ASMultipleImagePreviewActivity.getImageHandler(postion).getImageAddedInterface() == null) {
					} else {
					}
					super.onPostExecute(result);
					handleFinish();
				}
			}.taskExecute();
		}
	}

	private ASImage mImage;

	private void initComponents() {
		AnalyticsWrapper.logView("AddFromCamera",
				"AddFromCamera:Cleanup",
				"AddFromCamera:Cleanup:Crop", null);

		mImageView = (ASCropImageView) findViewById(R.id.imageViewEditImage);

		// With "Image Index" 2 and "Image List Index" 1 the activity edits image 2 of handler 1;
		// without them it edits image 0 of handler 0. The intent must carry extras, since
		// getExtras() is dereferenced directly.
		int index = SINGLE_IMAGE_POSITION;
		if (getIntent().getExtras().containsKey("Image Index")) {
			index = getIntent().getExtras().getInt("Image Index");
			postion = getIntent().getExtras().getInt("Image List Index");
		}
		mImage = ASMultipleImagePreviewActivity.getImageHandler(postion).getImageAt(index);
		mImageView.setImage(mImage);

		mImageBitmap = mImage.getImageBitmap();
		mImageView.setImageBitmap(mImageBitmap);

		mNextActivityButton = (ImageButton) findViewById(R.id.nextActivity);

		// Dims the button to 0.8 alpha while pressed and restores it on release or cancel;
		// returning false leaves the event to the click listener, so handleSave still fires.
		mOnTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case (MotionEvent.ACTION_DOWN):
						v.setAlpha((float) 0.8);
						break;
					case (MotionEvent.ACTION_UP):
						v.setAlpha((float) 1.0);
						break;
					case (MotionEvent.ACTION_CANCEL):
						v.setAlpha((float) 1.0);
						break;
				}
				return false;
			}
		};
		mNextActivityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleSave();
			}
		});
		mNextActivityButton.setOnTouchListener(mOnTouchListener);
		setListeners();
		initializeActionBar();
	}

	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The two leading spaces pad the title away from the home icon.
		actionBar.setTitle("  " + getResources().getString(R.string.IDS_EDIT_ACTIVITY_CROP_IMAGE));
	}

	/**
	 * handle Rotation.
	 */
	private void rotateImage() {
		// The view rotates its grabbers before the bitmap is turned 90 degrees and shown again, so
		// both stay aligned.
		mImageView.handleRotation();
		mImageBitmap = ASCamToPDFUtils.rotateImage(mImageBitmap, 90);
		mImageView.setImageBitmap(mImageBitmap);
		mImageView.invalidate();
		// mRotated is false only at multiples of 360, so four rotations (360) clear it, while
		// mIsChanged stays true.
		mRotationAngle += 90;
		if (mRotationAngle % 360 == 0) {
			mRotated = false;
		} else {
			mRotated = true;
		}

		setmChanged(true);
	}

	/**
	 * set OnTouch Listener and OnGlobalLayout Listener.
	 */
	private void setListeners() {
		mImageView.setOnTouchListener(new ImageViewTouchListener());
		findViewById(R.id.linearLayoutSingleEnhance).getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								/**
								 * an Assume: onGlobalLayout is called after
								 * all its children has finished the Layout.
								 */
								if (!mGrabbersSet) {
									// onGlobalLayout fires on every layout pass; mGrabbersSet
									// limits placement to the first pass, when the view has its
									// size, using the image's stored rotation.
									mImageView.setGrabbers(mImage.getRotationDegree());
									mGrabbersSet = true;
								}
							}
						});
	}

	private void setmChanged(boolean mChanged) {
		this.mIsChanged = mChanged;
	}

	private void showDiscardConfirmation() {
		mDiscardEditDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(getResources().getString(R.string.IDS_DISCARD_EDITS_TITLE_STR))
				.setMessage(getResources().getString(R.string.IDS_DISCARD_EDITS_MESSAGE_STR))

				.setPositiveButton(getResources().getString(R.string.IDS_DISCARD_IMAGE_STR),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								handleDiscard();
							}
						})
				.setNegativeButton(getResources().getString(R.string.IDS_CANCEL_STR), null).show();
	}

	@Override
	public void onBackPressed() {
		// Nothing to lose, so finish at once; otherwise handleDiscard runs only if the user
		// confirms.
		if (!mIsChanged) {
			handleFinish();
		} else {
			showDiscardConfirmation();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setContentView(R.layout.image_enhance_single_image_edit);
			initComponents();
		} else {
			forceFinish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-open dialog here keeps it from outliving its activity's window.
		if (mDiscardEditDialog != null && mDiscardEditDialog.isShowing()) {
			mDiscardEditDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Home acts exactly like back, including the discard confirmation.
		if (itemId == android.R.id.home) {
			/**
			 * user pressed home, handle it like back.
			 */
			onBackPressed();
		} else if (itemId == R.id.nextActivity) {
			handleSave();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * image view's OnTouchListener, moves the crop grabbers
	 */
	private class ImageViewTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Only an ACTION_MOVE with no grabber held returns false; every other event is
			// consumed.
			boolean consumed = true;
			float lastX = motionEvent.getX();
			float lastY = motionEvent.getY();
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A touch marks the image changed only when it lands on a grabber.
					mCurrentGrabberPoint = ((ASCropImageView) view)
							.getTouchedGrabber(lastX, lastY);
					if (mCurrentGrabberPoint != null) {
						if (mIsCropStart) {
							AnalyticsWrapper.logEvent("TakePicture:Tools",
									"TakePicture:Tools",
									"TakePicture:Tools:Crop:Start", null);
							mIsCropStart = false;
						}
						AnalyticsWrapper.logEvent("TakePicture:Tools",
								"TakePicture:Crop",
								"TakePicture:Crop:MoveCorners", null);
						setmChanged(true);
						mGrabbersMoved = true;
					}
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					if (mCurrentGrabberPoint != null) {
						// Kept so an invalid move can be rolled back on both axes together.
						int savedX = mCurrentGrabberPoint.x;
						int savedY = mCurrentGrabberPoint.y;

						/**
						 * The ability to move along an axis can happen independently
						 * from the other. However, if it can move along an axis, it
						 * should always move to the location the finger is at (lastX
						 * or lastY)
						 */
						if (mImageView.isMoveValidInX(lastX)) {
							mCurrentGrabberPoint.x = (int) lastX;
						}
						if (mImageView.isMoveValidinY(lastY)) {
							mCurrentGrabberPoint.y = (int) lastY;
						}
						/**
						 * Both angle and distance checks must be done at
						 * the same time because it involves all four
						 * grabbers Also, size can only be checked if the
						 * angle is valid
						 */
						if (!(mImageView.isMoveAngleValid() && mImageView.isMoveDistanceValid())) {
							// The rollback also releases the grabber, so later ACTION_MOVE events
							// in the same gesture are not consumed until the next ACTION_DOWN
							// picks one again.
							mCurrentGrabberPoint.x = savedX;
							mCurrentGrabberPoint.y = savedY;
							mCurrentGrabberPoint = null;
						}
						consumed = true;
					} else {
						consumed = false;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					// Releasing the finger ends the drag.
					mCurrentGrabberPoint = null;
					break;
				}
			}
			// The view is redrawn after every event, including events that move nothing.
			view.invalidate();
			return consumed;
		}

	}
}
