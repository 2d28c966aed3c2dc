/*
 * Lets the user adjust the crop quadrilateral and rotation of the current page, then writes the
 * result back to the page. initView wires the three control buttons and a layout listener.
 * setCropAndBitmap puts the page crop, rotated by the negated page rotation, into ImageCropView,
 * together with a downsampled bitmap fetched asynchronously and scaled to fit the layout. The
 * buttons either replace the view's crop (auto-detected or a default Crop) or add 90 degrees to
 * mTargetRotation. The done menu item checks the output size of the edited crop, records
 * analytics, stores the crop and the combined rotation on the page, and finishes with RESULT_OK
 * carrying the page identifier.
 */
package com.adobe.dcmscan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.adobe.dcmscan.algorithms.IEdgeDetection;
import com.adobe.dcmscan.algorithms.MagicCleanEdgeDetection;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;

import java.util.HashMap;
import java.util.Vector;

public class CropActivity extends BaseSingleDocumentActivity {
    private static final String LOG_TAG = CropActivity.class.getName();

    /**
     * Bundle keys used by onSaveInstanceState and onCreate to carry the crop-changed flag and the
     * pending rotation across activity recreation.
     */
    private static String CropChangedKey = "CropChanged";
    private static String TargetRotationKey = "TargetRotation";

    private ImageCropView mImageCropView;
    private View mImageLayout;
    private TextView mAutoDetectLabel;
    private TextView mResetCropLabel;
    private TextView mRotateLabel;
    private View mAutoDetectButton;
    private View mResetCropButton;
    private View mRotateButton;
    private ProgressBar mProgressBar;
    /**
     * Rotation added on this screen, in degrees. rotatePage keeps it at 0, 90, 180 or 270, and it
     * is added to the page rotation only when done is accepted.
     */
    private int mTargetRotation;
    private Crop mTargetCrop;
    /**
     * Last known size of image_crop_layout. The layout listener updates it, and setCropAndBitmap
     * uses it to scale the bitmap.
     */
    private int mCropLayoutWidth;
    private int mCropLayoutHeight;

    /**
     * Makes initView a one-time step, so setContentView and the listener wiring run once.
     */
    private boolean mViewInitialized = false;

    /**
     * Alpha given to the crop view while asynchronous auto-detection runs; it goes back to 1.0
     * when the callback fires.
     */
    private float mAutoDetectingAlpha = 0.5f;
    /**
     * Set once a detection run finishes. After that, a press that still finds a unity crop shows
     * the no-edges snackbar instead of starting detection again.
     */
    private boolean mRanAutoDetect = false;

    /**
     * Tracks whether auto-detect or no-crop was pressed last; it selects the last_action analytics
     * value when done is accepted.
     */
    private ButtonEnum mLastButtonPressed = ButtonEnum.NONE;

    private enum ButtonEnum {
        AUTO_DETECT, NO_CROP, NONE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (isFinishing())
            return;

        // The rotation is restored before initView because setCropAndBitmap's bitmap callback
        // applies mTargetRotation to the view.
        if (savedInstanceState != null) {
            mTargetRotation = savedInstanceState.getInt(TargetRotationKey);
        }

        initView();

        // The crop-changed flag can only be restored after initView has assigned mImageCropView.
        if (savedInstanceState != null) {
            mImageCropView.setCropChanged(savedInstanceState.getBoolean(CropChangedKey));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scan_crop_menu, menu);
        MenuItem doneButton = menu.findItem(R.id.done_button);
        if (doneButton != null) {
            // The icon is wrapped so the scanBlue tint is applied through DrawableCompat.
            Drawable doneDrawable = DrawableCompat.wrap(doneButton.getIcon());
            DrawableCompat.setTint(doneDrawable, getResources().getColor(R.color.scanBlue));
            doneButton.setIcon(doneDrawable);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean(CropChangedKey, mImageCropView.isCropChanged());
        bundle.putInt(TargetRotationKey, mTargetRotation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int menuId = item.getItemId();
        if (menuId == R.id.done_button) {
            // Ensure that the modified crop is valid and has sufficient resolution.
            Crop crop = new Crop(mImageCropView.getCrop());
            Page page = getPage(getCurrentPageIndex());
            // A missing page, or a crop that was not changed, leaves the page untouched and just
            // goes back. Rotating also marks the crop changed, so a rotation alone is still saved.
            if (page != null && mImageCropView.isCropChanged()) {
                // The view holds the crop in the frame un-rotated by the page rotation. Rotating
                // by page.getRotation() undoes the negated rotation applied in setCropAndBitmap.
                crop.rotate(page.getRotation());

                final PointF[] points = {
                        crop.points[0], crop.points[1], crop.points[2], crop.points[3]
                };

                // From the four corners and the original image size, the detector returns the
                // output width and height the crop would produce. If either is below
                // MAGIC_CLEAN_MIN_DIMENSION, an error dialog is shown and the screen stays open.
                IEdgeDetection eDetector = new MagicCleanEdgeDetection();
                Size size = page.getOriginalImageSize();
                Vector<Integer> dim = eDetector.GetFinalWidthAndHeight(points, size.getWidth(), size.getHeight());
                int minWidth = dim.get(0);
                int minHeight = dim.get(1);
                if (minWidth < Page.Companion.getMAGIC_CLEAN_MIN_DIMENSION()
                        || minHeight < Page.Companion.getMAGIC_CLEAN_MIN_DIMENSION()) {
                    final String okString = getString(R.string.OK);
                    Helper.showOkCustomDialog(CropActivity.this,
                            getString(R.string.crop_too_small_error_title),
                            getString(R.string.crop_too_small_error_message), null, null, null,
                            false, okString, null, true, false);

                } else {

                    HashMap<String, Object> analyticsMap = new HashMap<>();
                    analyticsMap.put("adb.event.context.from_screen", "Review");
                    // The reported rotation is the difference from the page rotation, folded into
                    // 0..359. For example, target 90 with page 180 gives -90 % 360 = -90, which is
                    // reported as 270.
                    int rotationAdjustment = (mTargetRotation - page.getRotation()) % 360;

                    analyticsMap.put("adb.event.context.rotation",
                            rotationAdjustment < 0 ? rotationAdjustment + 360
                                    : rotationAdjustment);

                    String lastActionStrValue;
                    // This is the default when neither button was pressed. A later manual drag
                    // turns "Auto Detect" into "Auto Detect then Manual", and likewise for No
                    // Crop.
                    String lastActionValue = "Manual Only";
                    if (mLastButtonPressed == ButtonEnum.AUTO_DETECT) {
                        if (mImageCropView.isCropManuallyChanged()) {
                            lastActionValue = "Auto Detect then Manual";
                        } else {
                            lastActionValue = "Auto Detect";
                        }

                    } else if (mLastButtonPressed == ButtonEnum.NO_CROP) {
                        if (mImageCropView.isCropManuallyChanged()) {
                            lastActionValue = "No Crop then Manual";
                        } else {
                            lastActionValue = "No Crop";
                        }

                    }
                    lastActionStrValue = lastActionValue;
                    analyticsMap.put("adb.event.context.last_action", lastActionStrValue);
                    DCMScanAnalytics.getInstance().trackOperationCrop(analyticsMap);

                    page.setManualCrop(mImageCropView.isCropManuallyChanged());
                    page.setCrop(crop);
                    // The page rotation accumulates this screen's rotation modulo 360. For
                    // example, page 270 plus target 180 gives 450 % 360 = 90.
                    page.setRotation((mTargetRotation + page.getRotation()) % 360);

                    final Intent returnIntent = new Intent();
                    // The caller receives the identifier of the edited page under this extra key.
                    returnIntent.putExtra("com.adobe.dcmscan.document.pageId", page.getIdentifier());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            } else {
                onBackPressed();
            }
        } else if (menuId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    private void initView() {
        if (mViewInitialized)
            return;

        setContentView(R.layout.crop_layout_with_controls);
        setTitle(R.string.adjust_borders_screen_accessibility_label);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.adjust_borders);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_s_back_android_22);
        }

        mAutoDetectButton = findViewById(R.id.auto_detect_button);
        // Each control records its analytics event first. Only auto-detect and no-crop update
        // mLastButtonPressed, so rotating does not change the reported last action.
        mAutoDetectButton.setOnClickListener(v -> {
            DCMScanAnalytics.getInstance().trackWorkflowCropToAutoDetect();
            mLastButtonPressed = ButtonEnum.AUTO_DETECT;
            autoDetectedCrop();
        });
        mResetCropButton = findViewById(R.id.reset_crop_button);
        mResetCropButton.setOnClickListener(v -> {
            DCMScanAnalytics.getInstance().trackWorkflowCropToNoCrop();
            mLastButtonPressed = ButtonEnum.NO_CROP;
            noCrop();
        });
        mRotateButton = findViewById(R.id.rotate_button);
        mRotateButton.setOnClickListener(v -> {
            DCMScanAnalytics.getInstance().trackWorkflowCropScreenRotate();
            rotatePage();
        });
        // A long press plays a full 360-degree spin via spingPage without changing mTargetRotation
        // or the crop-changed flag.
        mRotateButton.setOnLongClickListener(v -> {
            spingPage();
            return true;
        });
        mAutoDetectLabel = (TextView) findViewById(R.id.auto_detect_label);
        mResetCropLabel = (TextView) findViewById(R.id.reset_crop_label);
        mRotateLabel = (TextView) findViewById(R.id.rotate_label);
        // Posted so that line counts are read after layout. If any of the three labels wraps past
        // one line, all three are hidden together.
        mRotateLabel.post(() -> {
            int autoLines = mAutoDetectLabel.getLineCount();
            int noLines = mResetCropLabel.getLineCount();
            int rotLines = mRotateLabel.getLineCount();

            if (autoLines > 1 || noLines > 1 || rotLines > 1) {
                mAutoDetectLabel.setVisibility(View.GONE);
                mResetCropLabel.setVisibility(View.GONE);
                mRotateLabel.setVisibility(View.GONE);
            } else {
                mAutoDetectLabel.setVisibility(View.VISIBLE);
                mResetCropLabel.setVisibility(View.VISIBLE);
                mRotateLabel.setVisibility(View.VISIBLE);
            }
        });

        mImageLayout = findViewById(R.id.image_crop_layout);
        // When the layout has no size yet, loading is left to the listener below. On the first
        // real layout, the smaller dimension changes from 0, which triggers the load.
        mCropLayoutWidth = mImageLayout.getWidth();
        mCropLayoutHeight = mImageLayout.getHeight();
        mImageLayout.addOnLayoutChangeListener((view, left, top, right, bottom, oLeft, oTop, oRight, oBottom) -> {
            // Reloads only when the smaller side changes, so a layout pass that keeps it, or only
            // moves the view, does not fetch and rescale the bitmap again.
            int prevMinDim = Math.min(mCropLayoutWidth, mCropLayoutHeight);
            mCropLayoutWidth = right - left;
            mCropLayoutHeight = bottom - top;

            int minDim = Math.min(mCropLayoutWidth, mCropLayoutHeight);
            if (prevMinDim != minDim) {
                setCropAndBitmap();
            }
        });

        mImageCropView = (ImageCropView) findViewById(R.id.image_crop_view);
        if (mCropLayoutWidth != 0 && mCropLayoutHeight != 0) {
            setCropAndBitmap();
        }

        mProgressBar = (ProgressBar) findViewById(R.id.image_crop_progressBar);

        mViewInitialized = true;
    }

    /**
     * Sets the page crop, rotated by the negated page rotation, on the view first. Then it fetches
     * the downsampled original and fits it to the layout in the callback.
     */
    private void setCropAndBitmap() {
        Page page = getPage(getCurrentPageIndex());
        if (page != null) {
            mTargetCrop = new Crop(page.getCrop());
            mTargetCrop.rotate(page.getRotation() * -1);
            mImageCropView.setCrop(mTargetCrop);
        }

        if (page != null) {
            page.getDownsampledOriginalBitmapAsync(scannedBitmap1Pair -> {
                Bitmap scannedBitmap1 = null;
                if (scannedBitmap1Pair != null) {
                    scannedBitmap1 = scannedBitmap1Pair.second;
                }

                if (scannedBitmap1 != null) {

                    int rotation = page.getRotation();
                    int w = scannedBitmap1.getWidth();
                    int h = scannedBitmap1.getHeight();

                    // For a 90 or 270 degree page rotation, width and height are swapped so the
                    // fit is computed for the rotated image.
                    if (rotation % 180 != 0) {
                        int temp = w;
                        w = h;
                        h = temp;
                    }

                    if (w > 0 && h > 0) {
                        int padding_height = mImageCropView.getPaddingTop() + mImageCropView.getPaddingBottom();
                        int padding_width = mImageCropView.getPaddingLeft() + mImageCropView.getPaddingRight();
                        // This is a uniform scale that fits the rotated bitmap inside the layout
                        // minus the view's padding. For example, a 1000x800 layout with 40 px of
                        // padding per axis and a rotated 1500x2000 image gives min(760/2000,
                        // 960/1500) = 0.38.
                        float scale = Math.min((((float) mCropLayoutHeight) - padding_height) / h,
                                (((float) mCropLayoutWidth) - padding_width) / w);
                        scannedBitmap1 = Helper.rotateAndScaleBitmap(scannedBitmap1, rotation, scale);

                        // The one-pixel frame takes the layout's background colour, or white when
                        // the layout has no background.
                        ColorDrawable colorDrawable =
                                (ColorDrawable) findViewById(R.id.image_crop_layout).getBackground();
                        int frameColor = (colorDrawable != null) ?  colorDrawable.getColor() : Color.WHITE;
                        Helper.frameBitmap(scannedBitmap1, frameColor, 1);
                    }

                    if (scannedBitmap1 != null) {
                        mImageCropView.setImageBitmap(scannedBitmap1);
                        mImageCropView.setViewSize(mImageLayout.getWidth(), mImageLayout.getHeight());
                        // The bitmap is already rotated by the page rotation; the view then adds
                        // the pending mTargetRotation without animation.
                        mImageCropView.rotateImageImmediate(mTargetRotation);
                    } else {
                        // If rotating and scaling yields no bitmap, the screen is left.
                        onBackPressed();
                    }
                }
            });
        }
    }

    private void rotatePage() {
        Page page = getPage(getCurrentPageIndex());
        if (page != null) {
            DCMScanAnalytics.getInstance().trackOperationRotate();
            // The view animates a quarter turn while mTargetRotation advances modulo 360 (270
            // becomes 0). The crop is marked changed so that done applies the rotation.
            mImageCropView.rotateImageWithAnimation(90);
            mTargetRotation = (90 + mTargetRotation) % 360;
            mImageCropView.setCropChanged(true);
        }
    }

    private void spingPage() {
        Page page = getPage(getCurrentPageIndex());
        if (page != null) {
            mImageCropView.rotateImageWithAnimation(360);
        }

    }

    private void noCrop() {
        Page page = getPage(getCurrentPageIndex());
        if (page != null) {
            // Clears the view's restored-from-instance-state marker before replacing the crop,
            // then redraws. The manual flag is reset, so this counts as not manual until the user
            // drags again.
            mImageCropView.resetRestoredFromInstanceState();
            mImageCropView.setCrop(new Crop());
            mImageCropView.reDrawCrop();
            mImageCropView.setCropManuallyChanged(false);
        }
    }

    private void autoDetectedCrop() {
        Page page = getPage(getCurrentPageIndex());
        if (page != null) {
            Crop cropTemp = new Crop(page.getMcCrop());
            // There are three cases. If no auto-detected crop exists yet and detection has not
            // run, detection runs asynchronously with a progress bar and a dimmed view. If
            // detection already ran and the crop is still unity, only the no-edges message is
            // shown. Otherwise the stored detected crop is applied at once.
            if (cropTemp.isUnity() && !mRanAutoDetect) {
                mProgressBar.setVisibility(View.VISIBLE);
                mImageCropView.setAlpha(mAutoDetectingAlpha);
                page.startCropAsync(getScanConfiguration(), isCropSuccessful -> {
                    Crop crop = new Crop(page.getMcCrop());
                    // A unity crop after detection is treated as no edges found.
                    if (!crop.isUnity()) {
                        setCrop(crop, page.getRotation());

                    } else {
                        Helper.showSnackbar(mImageLayout,
                                ScanContext.get().getString(R.string.no_edges_detected));
                    }
                    mProgressBar.setVisibility(View.GONE);
                    mImageCropView.setAlpha(1.0f);
                    mRanAutoDetect = true;
                },
                        null, false);

            } else if (cropTemp.isUnity() && mRanAutoDetect) {
                Helper.showSnackbar(mImageLayout,
                        ScanContext.get().getString(R.string.no_edges_detected));

            } else {
                setCrop(cropTemp, page.getRotation());
            }
        }
    }

    /**
     * Used by both auto-detect paths. It rotates the given crop in place by the negated page
     * rotation into the view's frame, replaces the view's crop, redraws, and clears the manual
     * flag.
     */
    private void setCrop(Crop crop, int rotation) {
        crop.rotate(rotation * -1);
        mImageCropView.resetRestoredFromInstanceState();
        mImageCropView.setCrop(crop);
        mImageCropView.reDrawCrop();
        mImageCropView.setCropManuallyChanged(false);
    }
}
