/*
 * Shows one page as a rendered bitmap inside a zoomable, scrollable layout and places editable
 * form elements on top of it: text, comb fields, checkmarks, crosses, discs and signatures.
 * Rendering starts asynchronously once the image view has a width. When the bitmap arrives, the
 * image content rect, the view-to-PDF conversion matrices and the page scale are computed; stored
 * elements and form values are added; and touch and drag listeners are attached, so every
 * coordinate helper depends on that step having run. Taps are mapped to unscaled page coordinates
 * and sent to an OpenCV task, whose callbacks chain through up to three passes to decide which
 * element type to create and where. Pinch zoom scales the page view and re-renders the bitmap at
 * the new scale. Drags, the keyboard and the menus position views in view coordinates, and final
 * positions are written back to the FASPage in PDF coordinates.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Size;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.DataStorage.FASElement;
import com.adobe.fas.DataStorage.FASElementContent;
import com.adobe.fas.DataStorage.FASPage;
import com.adobe.fas.OpenCv.FASIOcrOnTaskCompleted;
import com.adobe.fas.OpenCv.FASIOpenCvOnTaskCompleted;
import com.adobe.fas.OpenCv.FASOpenCVFactoryTask;
import com.adobe.fas.OpenCv.FASRect;
import com.adobe.fas.R;
import com.adobe.fas.Util.FASLogger;
import com.adobe.fas.Util.FASSignatureUtils;
import com.adobe.fas.Util.ViewUtils;
import com.adobe.fas.model.Elements;
import com.adobe.fas.model.FieldValue;
import com.adobe.fas.model.PageSize;
import com.adobe.fas.model.Style;
import com.adobe.fas.view.SignatureImageView;
import com.adobe.signature.SignatureUtils;
import com.adobe.signature.SignatureView;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.opencv.core.Point;

/**
 * Displays one FASPage and associated FASElements in an ImageView
 */

public class FASPageViewer extends FrameLayout implements Observer, FASIOcrOnTaskCompleted, FASIOpenCvOnTaskCompleted {

    /**
     * Smallest height change, in pixels with unchanged width, that onSizeChanged treats as the
     * soft keyboard opening or closing.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    /**
     * Zoom passed to initMagnifier when a small element is dragged.
     */
    private static final float MAGNIFIER_SCALE = 1.5f;
    /**
     * Upper bound for mScaleFactor; scale() applies the lower bound of 1.
     */
    private static final int MAX_SCALE_FACTOR = 3;
    /**
     * Alpha on the 0-255 scale of ImageView.setImageAlpha, applied to the drag shadow bitmap.
     */
    private static final int DRAG_SHADOW_OPACITY = 180;
    /**
     * Flings and scrolls that arrive within this many milliseconds after a pinch ends are ignored,
     * so the tail of the zoom gesture does not also pan the page.
     */
    private static final int ALLOW_GESTURE_AFTER_ZOOM_MILLIS = 200;
    /**
     * Side length in view pixels of the square region handed to OpenCV around or beside a tap;
     * later passes also use it to offset their search regions.
     */
    private static float sOpenCvRectSize = 100;
    private static final int FIX_HEIGHT_DELAY = 700;


    private Context mContext = null;
    private ImageView mImageView = null;
    private RelativeLayout mPageView = null;
    private RelativeLayout mScrollView = null;
    private LinearLayout mProgressView = null;
    private FASSuggestionsBarView mSuggestionsBarView = null;

    private ImageView mDragShadowView = null;
    private FASPage mPage = null;
    private Bitmap mImage = null;
    private LayoutInflater mInflater = null;
    /**
     * Where the letterboxed page bitmap sits inside mImageView, in unscaled view pixels. It stays
     * null until initial rendering succeeds, and all placement, clamping and detection code reads
     * it.
     */
    private RectF mImageContentRect = null;
    /**
     * Bitmap size reported by the initial render task; computeImageContentRect takes its aspect
     * ratio from it.
     */
    SizeF mInitialImageSize = null;
    FASRenderPageAsyncTask mInitialRenderingTask = null;
    /**
     * Top-left of the region most recently sent to OpenCV, in view coordinates. Detected rect
     * origins are relative to this region, so the callbacks add these back.
     */
    private float mLeft = 0;
    private float mTop = 0;
    /**
     * Lock held by onOpenCVTaskCompleted while it reads and updates the tap and detection fields.
     */
    private final Object mSynchronizedObject = new Object();
    /**
     * Origin of the last detected rect relative to mLeft and mTop.
     */
    private float mOriginX = 0;
    private float mOriginY = 0;
    private View mElementCreationMenu = null;
    private View mElementPropMenu = null;
    /**
     * Last accepted tap point in unscaled page-view coordinates: the event point plus scroll,
     * divided by mScaleFactor.
     */
    private float mTouchX = 0;
    private float mTouchY = 0;
    /**
     * Element whose border and menus are currently shown; hideElementPropMenu clears it.
     */
    private FASElementViewer mLastFocusedElementViewer = null;
    /**
     * Copy of mImage scaled to the content rect size and built lazily for OpenCV, so region
     * offsets in view pixels match bitmap pixels. Once built it is kept for later calls.
     */
    private Bitmap mImageShown = null;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private ScaleGestureListener mScaleGestureListener = null;
    private GestureDetector mGestureDetector = null;
    /**
     * Current zoom, clamped to 1..MAX_SCALE_FACTOR. A value of exactly 1 also turns off touch
     * interception and lets the initial render be accepted.
     */
    private float mScaleFactor = 1.0f;
    private OverScroller mScroller = null;
    /**
     * Largest scroll offsets at the current zoom, recomputed in scale() and set back to 0 in
     * resetScale.
     */
    private int mMaxScrollX = 0;
    private int mMaxScrollY = 0;
    /**
     * Time scaleEnd last ran, from SystemClock.elapsedRealtime; the fling and scroll guards
     * compare against it.
     */
    private long mLastZoomTime = 0;
    /**
     * Becomes true once an intercepted move passes the touch slop; the rest of that gesture is
     * handled by this view's own detectors.
     */
    private boolean mIsInterceptedScrolling = false;
    private float mTouchSlop = 0;
    private float mInterceptedDownX = 0;
    private float mInterceptedDownY = 0;
    /**
     * Set when interception starts so the first onScroll is skipped, because its distance would
     * include the slop already travelled.
     */
    private boolean mIsFirstScrollAfterIntercept = false;
    /**
     * While true, onInterceptTouchEvent never takes events, so a resize handle receives the whole
     * gesture.
     */
    private boolean mResizeInOperation = false;
    /**
     * Zoom the bitmap in mImage was rendered for. updateImageFoScale re-renders only when it
     * differs from mScaleFactor, and it starts at 1 to match the initial render.
     */
    private float mBitmapScale = 1.0f;

    private FASRenderPageAsyncTask mRenderPageTask = null;
    /**
     * Set when a re-render is requested while the previous one is still running; that render's
     * post-execute listener then starts a new one.
     */
    private boolean mRenderPageTaskPending = false;
    private FASMagnifierView mMagnifierView = null;
    private Size mMagnifierSize = null;
    /**
     * Conversions between unscaled view coordinates and PDF page coordinates, built in
     * computeCoordinateConversionMatrices after the first render.
     */
    private Matrix mToPDFCoordinatesMatrix = null;
    private Matrix mToViewCoordinatesMatrix = null;
    /**
     * Last pointer position during a drag, in page-view coordinates. The pair -1,-1 means no move
     * or drop was seen, and handleDragEnd then does nothing.
     */
    private float mLastDragPointX = -1;
    private float mLastDragPointY = -1;
    private final Map<String, FieldValue> mFormValues;
    private final List<Elements> mElements;
    /**
     * True when a tap landed on an existing checkmark, cross or disc. createElement and the
     * creation menu then reuse that element's size instead of the defaults.
     */
    private boolean mElementAlreadyPresentOnTap = false;
    /**
     * Height change caused by the keyboard plus the suggestion bar height; getMaxScrollY adds it
     * while the keyboard is shown.
     */
    private int mKeyboardHeight = 0;
    /**
     * Extra scroll, in unscaled pixels, applied when the keyboard covered the focused element; it
     * is undone when the keyboard hides.
     */
    private int mPanY = 0;
    private boolean mKeyboardShown = false;
    /**
     * True while an OpenCV task started here has not reported back. New taps are rejected until a
     * callback clears it.
     */
    private boolean mOpenCvInUse = false;
    /**
     * Pinch focus and scroll offset captured in scaleBegin; scale() uses them to keep the focus
     * point still while zooming.
     */
    private PointF mFocus = new PointF(0, 0);
    private PointF mScroll = new PointF(0, 0);
    private float mStartScaleFactor = 1;
    /**
     * Multiplier that maps positions, sizes and font sizes from mElements into view pixels; see
     * computePageScale.
     */
    private float mPageScale;
    // Variable to store reference to the class performing the OpenCv Task
    private FASOpenCVFactoryTask mOpenCVFactoryTask = null;
    /**
     * Element type picked in the long-press menu; onOpenCVTaskCompleted forces it onto the
     * detected rect in long-press mode.
     */
    private FASElement.FASElementType mLongPressFASElementType = FASElement.FASElementType.FASElementTypeCross;
    /**
     * Set once the initial render callback has run, whether or not its bitmap was used. Until
     * then, newly created elements do not request focus.
     */
    private boolean mRenderingComplete = false;
    private final PageSize mPageSize;
    private boolean mFixedScrollViewHeight = false;

    /**
     * Detections from the three OpenCV passes: the tapped region, a region centered on its left
     * edge, and a region further right.
     */
    FASRect firstCheckBox = null;
    FASRect secondCheckBox = null;
    FASRect thirdCheckBox = null;

    /**
     * Inflates the layout, adds a suggestion bar pinned to the bottom, and creates the gesture
     * detectors. No rendering happens here because the image view has no size yet; onLayout and
     * onSizeChanged start it.
     */
    public FASPageViewer(Context context, FASPage page, Map<String, FieldValue> formValues, List<Elements> elements, PageSize pageSize) {
        super(context);

        mContext = context;
        mPage = page;
        mFormValues = formValues;
        mElements = elements;
        mPageSize = pageSize;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the view hierarchy and add it to the FASPageViewer frame layout.
        View view = mInflater.inflate(R.layout.page_viewer, null, false);
        addView(view);

        mScrollView = (RelativeLayout) view.findViewById(R.id.scrollview);
        mPageView = (RelativeLayout) view.findViewById(R.id.pageview);
        mImageView = (ImageView) view.findViewById(R.id.imageview);

        mScroller = new OverScroller(getContext());
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
        setScrollbarFadingEnabled(true);
        // The progress indicator stays visible until the initial render callback hides it.
        mProgressView = (LinearLayout) findViewById(R.id.linlaProgress);
        mProgressView.setVisibility(VISIBLE);

        mSuggestionsBarView = new FASSuggestionsBarView(context);
        mSuggestionsBarView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.suggestion_bar_height), Gravity.BOTTOM));
        addView(mSuggestionsBarView);
        // Shown only while the keyboard is up; see onSizeChanged.
        mSuggestionsBarView.setVisibility(INVISIBLE);

        mScaleGestureListener = new ScaleGestureListener();
        mScaleGestureDetector = new ScaleGestureDetector(mContext, mScaleGestureListener);
        mGestureDetector = new GestureDetector(mContext, new GestureListener());
        mGestureDetector.setIsLongpressEnabled(true);
        // On API 28 and later the viewer takes focus at creation, and removeFocus moves focus to
        // the image view there instead of clearing it.
        if (Build.VERSION.SDK_INT >= 28) {
            requestFocus();
        }
    }

    /**
     * Recycles the page bitmap and its scaled copy when the object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        if (mImageShown != null) {
            mImageShown.recycle();
        }

        if (mImage != null) {
            mImage.recycle();
        }
        super.finalize();
    }

    /**
     * Called only after the initial render succeeds, so gestures and drops never run before the
     * content rect and matrices exist. Both detectors see every event: the scale detector runs
     * first, and the event counts as consumed if either one consumed it.
     */
    private void attachListeners() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean retVal = mScaleGestureDetector.onTouchEvent(event);
                retVal = mGestureDetector.onTouchEvent(event) || retVal;
                return retVal;
            }
        });

        // Drag protocol: STARTED and ENTERED reset the last point, LOCATION moves the shadow and
        // magnifier, DROP records the final point, and ENDED commits the move. Returning true for
        // every action keeps this view receiving the rest of the drag.
        mPageView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {

                    case DragEvent.ACTION_DRAG_STARTED:
                        mLastDragPointX = -1;
                        mLastDragPointY = -1;
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        mLastDragPointX = -1;
                        mLastDragPointY = -1;
                        break;

                    case DragEvent.ACTION_DRAG_LOCATION:
                        handleDragMove(event);
                        break;

                    case DragEvent.ACTION_DRAG_ENDED:
                        handleDragEnd(event);
                        break;

                    // A drop only records the point; the element is placed in ACTION_DRAG_ENDED,
                    // which follows the drop.
                    case DragEvent.ACTION_DROP:
                        mLastDragPointX = event.getX();
                        mLastDragPointY = event.getY();
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Takes touch events away from child element views only when zoomed and no resize is running,
     * and only after the finger moves past the touch slop. Taps therefore still reach elements,
     * while drags pan the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        final int action = MotionEventCompat.getActionMasked(e);
        if (mResizeInOperation || mScaleFactor == 1.0f) {
            return false;
        }

        // Touches on the focused element are never intercepted; signature, comb and
        // signature-image elements are tested through their container. A visible suggestion bar is
        // exempt in the same way.
        if (mLastFocusedElementViewer != null) {
            Rect rect = new Rect();
            if (!(mLastFocusedElementViewer.getElementView() instanceof SignatureView) && !(mLastFocusedElementViewer.getElementView() instanceof FASCombFieldView) && !(mLastFocusedElementViewer.getElementView() instanceof SignatureImageView)) {
                mLastFocusedElementViewer.getElementView().getHitRect(rect);
            }else {
                mLastFocusedElementViewer.getContainerView().getHitRect(rect);
            }

            // Hit rects are in unscaled page-view coordinates, so the event point is shifted by
            // scroll and divided by zoom; e.g. x 300 with scrollX 200 at zoom 2 is tested at 250.
            if (rect.contains ((int) ((e.getX() + mScrollView.getScrollX ()) / mScaleFactor), (int) ((e.getY () + mScrollView.getScrollY () ) / mScaleFactor))) {
                return false;
            }

            if (mSuggestionsBarView.getVisibility() == VISIBLE) {
                rect.setEmpty();
                mSuggestionsBarView.getHitRect(rect);
                // The suggestion bar is a direct, unscaled child of this frame, so raw event
                // coordinates are used.
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    return false;
                }
            }
        }

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mIsInterceptedScrolling = false;
                mInterceptedDownX = e.getX();
                mInterceptedDownY = e.getY();
                final ViewConfiguration configuration = ViewConfiguration.get(getContext());
                // The slop is read again on each down, from the scaled ViewConfiguration for this
                // context.
                mTouchSlop = configuration.getScaledTouchSlop();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mIsInterceptedScrolling) {

                    final float measureX = Math.abs(e.getX() - mInterceptedDownX);
                    final float measureY = Math.abs(e.getY() - mInterceptedDownY);

                    // Once either axis exceeds the slop, returning true makes the framework cancel
                    // the child's gesture and send the remaining events to this view's onTouch.
                    if (measureX > mTouchSlop || measureY > mTouchSlop) {

                        FASLogger.log(getContext(), "Intercept", "Started intercepting touch events");
                        mIsInterceptedScrolling = true;
                        mIsFirstScrollAfterIntercept = true;
                        return true;
                    }
                } else {
                    return true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsInterceptedScrolling = false;
                break;
        }

        return false;
    }

    /**
     * Hides the original element while its shadow is dragged; for signature, comb and
     * signature-image views the container is hidden as well. removeFocus also closes the menus.
     */
    private void hideDragElement(FASElementViewer viewer) {

        View origElementView = viewer.getElementView();

        removeFocus();
        viewer.showBorder();
        if (origElementView instanceof SignatureView || origElementView instanceof FASCombFieldView || origElementView instanceof SignatureImageView) {
            viewer.getContainerView().setVisibility(View.INVISIBLE);
        }
        origElementView.setVisibility(View.INVISIBLE);
    }

    /**
     * On the first move it creates the shadow, and for small elements the magnifier. On every move
     * it clamps the element-sized rect under the pointer to the image content rect, then moves
     * both overlays.
     */
    private void handleDragMove(DragEvent event) {

        FASElementViewer.DragEventData localState = (FASElementViewer.DragEventData) event.getLocalState();
        FASElementViewer origElementViewer = localState.viewer;
        View origElementView = origElementViewer.getElementView();

        mLastDragPointX = event.getX();
        mLastDragPointY = event.getY();

        // If we haven't yet initialized the shadow view and magnifier, do it now.
        if (mDragShadowView == null || mMagnifierView == null) {

            hideDragElement(origElementViewer);
            origElementViewer.getElement();
            initDragShadow(origElementView);
            boolean isSmallElement = origElementViewer.isSmallElement();
            if (mMagnifierView == null) {
                if (isSmallElement) {
                    boolean isBorderHidden = false;
                    // The border is hidden while the magnifier snapshots the element and shown
                    // again afterwards. An empty text field keeps its border during the snapshot.
                    if (origElementViewer.isBorderShown() && (!(origElementView instanceof FASAutoCompleteTextView) || ((FASAutoCompleteTextView) origElementView).getText().toString().trim().length() > 0)) {
                        origElementViewer.hideBorder();
                        origElementViewer.changeColor(true);
                        isBorderHidden = true;
                    }

                    initMagnifier(origElementView, MAGNIFIER_SCALE);
                    if (isBorderHidden) {
                        origElementViewer.showBorder();
                    }
                }
            }
        }

        // localState.x and y are the touch offset inside the element, so subtracting them gives
        // its top-left; e.g. pointer 400,300 with offset 20,10 on an 80x40 view gives 380,290 to
        // 460,330.
        RectF rect = new RectF(mLastDragPointX - localState.x, mLastDragPointY - localState.y, mLastDragPointX + (origElementView.getWidth()) - localState.x, mLastDragPointY + (origElementView.getHeight()) - localState.y );
        ViewUtils.constrainRectXY (rect, getImageContentRect ());
        // The clamped rect is turned back into a pointer position, so the shadow and magnifier
        // stop at the content edges.
        mLastDragPointX = rect.left + localState.x;
        mLastDragPointY = rect.top + localState.y;

        updateDragShadow(mLastDragPointX, mLastDragPointY, localState.x, localState.y);
        updateMagnifier(mLastDragPointX, mLastDragPointY, localState.x, localState.y);
    }

    /**
     * Commits a drag: clamps the final top-left into the content rect, moves the view or its
     * container, writes the new rect in PDF coordinates to the page, and reopens the property
     * menu.
     */
    private void handleDragEnd(DragEvent event) {

        // Neither LOCATION nor DROP arrived since the last reset, so there is nothing to place.
        if (mLastDragPointX == -1 && mLastDragPointY == -1) {
            return;
        }

        FASElementViewer.DragEventData localState = (FASElementViewer.DragEventData) event.getLocalState();
        FASElementViewer origElementViewer = localState.viewer;
        View origElementView = origElementViewer.getElementView();

        float left = mLastDragPointX - localState.x;
        float top = mLastDragPointY - localState.y;

        int width = origElementView.getWidth();
        int height = origElementView.getHeight();
        // Signature, comb and signature-image elements are moved through their container, so the
        // container's size is used for the clamp.
        if (origElementView instanceof SignatureView || origElementView instanceof FASCombFieldView || origElementView instanceof SignatureImageView) {
            width = origElementViewer.getContainerView().getWidth();
            height = origElementViewer.getContainerView().getHeight();
        }

        RectF elementRect = new RectF(left, top, left + width, top + height);
        RectF imageRect = getImageContentRect();
        // Each axis is clamped on its own; e.g. with content right at 600 and width 100, left 550
        // becomes 500.
        if (!imageRect.contains(elementRect)) {

            if (left < imageRect.left) {
                left = imageRect.left;
            } else if (left > imageRect.right - width) {
                left = imageRect.right - width;
            }

            if (top < imageRect.top) {
                top = imageRect.top;
            } else if (top > imageRect.bottom - height) {
                top = imageRect.bottom - height;
            }
        }

        if (origElementView instanceof SignatureView || origElementView instanceof FASCombFieldView || origElementView instanceof SignatureImageView) {
            View container = origElementViewer.getContainerView();
            container.setX(left);
            container.setY(top);
            container.setVisibility(View.VISIBLE);
        } else {
            origElementView.setX(left);
            origElementView.setY(top);
        }

        origElementView.setVisibility(View.VISIBLE);

        float newSize = 0;

        // A text field may only extend to the content rect's right edge from its new left, so its
        // maximum width is recomputed. Comb fields also lose half the image button width, and the
        // PDF length is passed to updateElement with the rect.
        if (origElementView instanceof FASAutoCompleteTextView) {

            float maxWidth = getImageContentRect().right - left;
            if (origElementView instanceof FASCombFieldView) {
                maxWidth -= origElementViewer.getImageButton().getMeasuredWidth () / 2;
            }

            ((FASAutoCompleteTextView) origElementView).setMaxWidth(Math.round(maxWidth));
            newSize = mapLengthToPDFCoordinates(maxWidth);

            if (origElementView instanceof FASCombFieldView) {
                origElementViewer.relayoutContainer();
            }
        }


        // The saved rect uses the element view's own size, truncated to whole pixels;
        // mapRectToPDFCoordinates converts it in place.
        RectF newRect = new RectF((int) left, (int) top, (int) (left + origElementView.getWidth()), (int) (top + origElementView.getHeight()));
        mapRectToPDFCoordinates(newRect);
        mPage.updateElement((FASElement) origElementView.getTag(), newRect, null, 0, newSize, 0, 0);

        showElementPropMenu(origElementViewer);
        releaseMagnifier();
        releaseDragShadow();

        (((FASElement) origElementView.getTag())).isDirty = true;
    }

    /**
     * Returns the content-rect-sized copy of the rendered page and creates it on first use. If
     * mImage is null or memory runs out it stays null, and the detection callers then start no
     * task.
     */
    private Bitmap getImageShown() {

        try {
            if (mImageShown != null) {
                return mImageShown;
            }

            RectF imageContentRect = getImageContentRect();
            float width = imageContentRect.right - imageContentRect.left;
            float height = imageContentRect.bottom - imageContentRect.top;

            if (mImage != null) {
                mImageShown = Bitmap.createScaledBitmap(mImage, (int) width, (int) height, false);
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception jn) {

        }

        return mImageShown;
    }

    public FASPage getPage() {
        return mPage;
    }

    public RelativeLayout getPageView() { return mPageView; }

    /**
     * Starts the initial render when the layout changed and the image view has a width;
     * initRenderingAsync ignores repeated calls.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        FASLogger.log(mContext, "FAS", "onLayout - " + l + "," + t + "  " + r + "," + b);
        if (changed && mImageView.getWidth() > 0) {
            initRenderingAsync();
        }
    }

    /**
     * The previous page bitmap is recycled as soon as the new one is set.
     */
    private void setImageBitmap(Bitmap bitmap) {
        if (mImage != null) {
            mImage.recycle();
        }

        mImage = bitmap;
        mImageView.setImageBitmap(mImage);
    }

    /**
     * Adds the elements stored on the page first. It then creates elements described by mElements
     * that are not flattened and have a supported type; other types are skipped.
     */
    private void renderElements() {

        for (int i = 0; i < mPage.getNumElements(); i++) {
            FASElement element = mPage.getElement(i);
            addElement(element, true);
        }

        if (mElements != null) {
            for (Elements elements : mElements) {
                if (elements.getFlattened() == null || !elements.getFlattened()) {
                    FASElement.FASElementType fasElementType = elements.toElementType();
                    if (fasElementType != null && !FASElement.unsupportedElementType.contains(fasElementType)) {
                        // Positions from mElements are clamped at 0 and multiplied by mPageScale;
                        // e.g. left 140 with a 350-pixel-wide content rect (scale 0.5) gives 70.
                        float left = (float) Math.max(elements.getPosition().getLeft(), 0) * mPageScale;
                        float top = (float) Math.max(elements.getPosition().getTop(), 0) * mPageScale;
                        float width = (float) (elements.getWidth() * mPageScale);
                        float height = (float) (elements.getHeight() * mPageScale);
                        switch (fasElementType) {
                            case FASElementTypeText: {
                                // Text elements start one horizontal padding to the left of the
                                // stored position; comb fields do not.
                                float elementLeft = left - getResources().getDimension(R.dimen.element_horizontal_padding);
                                createTextElement(elements, elementLeft, top);
                                break;
                            }
                            case FASElementTypeCombField: {
                                createTextElement(elements, left, top);
                                break;
                            }
                            case FASElementTypeCross:
                            case FASElementTypeDisc:
                            case FASElementTypeCheckmark: {
                                // Annotation positions get the content rect offset here, while
                                // createTextElement adds it for text and comb fields.
                                createElement(elements.getUuid(), fasElementType, mImageContentRect.left + left, mImageContentRect.top + top, width,
                                        height, width, null, false);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a text or comb element only when mFormValues holds a value for the element id. A CSS
     * font size such as "12pt" is cut at "pt" and scaled by mPageScale, so it gives 6 at scale
     * 0.5; without a style the default dimension is used.
     */
    private void createTextElement(Elements elements, float left, float top) {
        String key = elements.getId();
        FieldValue value = mFormValues.get(key);
        if (value != null) {
            float defaultSize = getResources().getDimension(R.dimen.element_default_size);
            float fontSize;
            if (elements.getStyle() != null) {
                String cssFontSize = elements.getStyle().getFontSize();
                String fontSizeStr = cssFontSize.substring(0, cssFontSize.indexOf("pt"));
                fontSize = Float.parseFloat(fontSizeStr) * mPageScale;
            } else {
                fontSize = defaultSize;
            }

            // Shifted up by the vertical padding. Width and height are passed as 0, so only the
            // position and font size come from here.
            float elementTop = top - getResources().getDimension(R.dimen.element_vertical_padding);
            createElement(elements.getUuid(), elements.toElementType(), mImageContentRect.left + left, mImageContentRect.top + elementTop,
                    0, 0, fontSize, new FASElementContent(value.getText()), elements.getStyle(), true);
        }
    }

    /**
     * Wraps the element in a FASElementViewer built with this page viewer; directRender is passed
     * through unchanged.
     */
    private FASElementViewer addElement(FASElement element, boolean directRender) {

        FASElementViewer elementViewer = new FASElementViewer(mContext, this, element, directRender);

        return elementViewer;
    }

    /**
     * The scale is 1 when no page size was given; otherwise it is the content width divided by
     * 700, so a 1400-pixel-wide content rect gives 2.
     */
    private void computePageScale() {
        mPageScale = mPageSize != null ? mImageContentRect.width() / 700.0f : 1;
    }

    /**
     * Besides starting the render, this detects the soft keyboard: same width and a height change
     * of at least MIN_KEYBOARD_HEIGHT. When the height shrinks with an element focused, the page
     * scrolls so that element's bottom clears the keyboard and suggestion bar. When it grows back,
     * that pan is undone.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        FASLogger.log(mContext, "FAS", "onSizeChanged - " + w + "," + h + "  " + oldW + "," + oldH);
        if (mImageView.getWidth() > 0) {
            initRenderingAsync();
        }

        if (mImage != null)
        {
	        if (oldW == w && Math.abs(oldH - h) >= MIN_KEYBOARD_HEIGHT) {
	            int suggestionBarHeightOnScreen = (int) getResources().getDimension(R.dimen.suggestion_bar_height);
	            mKeyboardHeight = Math.abs(oldH - h) + suggestionBarHeightOnScreen;
	            if (h < oldH && mLastFocusedElementViewer != null && !mKeyboardShown) {
	                mKeyboardShown = true;
	                // getVisibleRect is in unscaled units, so the keyboard height is divided by
	                // zoom; e.g. visible bottom 1000, keyboard plus bar 600 and zoom 2 give an
	                // edge at 700, and an element ending at 760 pans 60, scrolled as 120 screen
	                // pixels.
	                float bottomEdge = getVisibleRect().bottom - (mKeyboardHeight / mScaleFactor);
	                View origElementView = mLastFocusedElementViewer.getElementView();
	                if (mLastFocusedElementViewer.getElementView() instanceof FASCombFieldView) {
	                    origElementView = mLastFocusedElementViewer.getContainerView();
	                }
	                float elementBottom = origElementView.getY() + origElementView.getHeight();
	                if (elementBottom > bottomEdge) {
	                    mPanY = Math.round(elementBottom - bottomEdge);
	                    // applyScroll clamps with getMaxScrollY, which already includes the
	                    // keyboard height because mKeyboardShown was just set.
	                    applyScroll(mScrollView.getScrollX(), mScrollView.getScrollY() + Math.round(mPanY * mScaleFactor));
	                }
	                mSuggestionsBarView.setVisibility(VISIBLE);
	                mSuggestionsBarView.invalidate();
	            } else if (h > oldH && mKeyboardShown) {
	                mKeyboardShown = false;
	                applyScroll(mScrollView.getScrollX(), mScrollView.getScrollY() - Math.round(mPanY * mScaleFactor));
	                mPanY = 0;
	                mSuggestionsBarView.setVisibility(INVISIBLE);
	            }
	        }
        }
    }

    /**
     * Runs no render once a bitmap exists, and never two initial renders at once. A finished task
     * whose result was rejected can be replaced by a new one.
     */
    private void initRenderingAsync() {

        if (mImage != null) {
            return;
        }

        if (mImageView.getWidth() <= 0) {
            return;
        }

        if (mInitialRenderingTask != null && mInitialRenderingTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        mInitialRenderingTask = new FASRenderPageAsyncTask(mContext, mPage, new SizeF(mImageView.getWidth(), mImageView.getHeight()), 1.0f, false, false,
                new FASRenderPageAsyncTask.OnPostExecuteListener() {

                    @Override
                    public void onPostExecute(FASRenderPageAsyncTask task, Bitmap bitmap) {

                        // The result is used only if the user has not zoomed and the task still
                        // belongs to this page; otherwise the bitmap is recycled.
                        // mRenderingComplete is set in both cases.
                        if (bitmap != null && mScaleFactor == 1.0f && task.getPage() == mPage) {

                            // Pins the scroll view to the document viewer's visible window height
                            // when that height is positive.
                            int height = getDocumentViewer().getVisibleWindowHeight();
                            if (height > 0) {
                                mScrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                            }
                            FASLogger.log(mContext, "FAS", "fixing ht of scroll view to " + height);

                            mInitialImageSize = task.getBitmapSize();
                            // Order matters: the content rect feeds the matrices and the page
                            // scale, and renderElements needs all three.
                            computeImageContentRect();
                            computeCoordinateConversionMatrices();
                            computePageScale();

                            // The first page (number 0) also refreshes the document thumbnail when
                            // none exists yet.
                            if (mPage.getNumber() == 0) {
                                FASDocStore docStore = FASDocStore.getInstance(mContext);
                                String docId = getDocumentViewer().getDocument().getUuid();
                                if (!docStore.thumbnailExists (docId)) {
                                    docStore.updateThumbnail(docId);
                                }
                            }
                            setImageBitmap(bitmap);
                            renderElements();

                            mProgressView.setVisibility(GONE);
                            attachListeners();
                        } else if (bitmap != null) {
                            bitmap.recycle();
                        }

                        mRenderingComplete = true;
                    }
                });

        mInitialRenderingTask.execute();
    }

    public boolean isPageRenderingComplete() {
        return mRenderingComplete;
    }

    /**
     * cancel(false) does not interrupt a running task; only the initial render task is affected.
     */
    public void cancelRendering() {
        if (mInitialRenderingTask != null)  {
            mInitialRenderingTask.cancel (false);
        }
    }

    /**
     * Creates an element with a random UUID and no style.
     */
    public void createElement(FASElement.FASElementType type, float left, float top, float width, float height, float size, FASElementContent content, boolean isElementNew) {
        createElement(UUID.randomUUID().toString(), type, left, top, width, height, size, content, null, isElementNew);
    }

    /**
     * Same as above with a caller-chosen UUID, as used for elements from mElements.
     */
    public void createElement(String uuid, FASElement.FASElementType type, float left, float top, float width, float height, float size, FASElementContent content, boolean isElementNew) {
        createElement(uuid, type, left, top, width, height, size, content, null, isElementNew);
    }

    /**
     * @param type
     * @param left
     * @param top
     * @param width
     * @param height
     */
    public void createElement(String uuid, FASElement.FASElementType type, float left, float top, float width, float height, float size, FASElementContent content, Style style, boolean isElementNew) {


        // Inputs are in unscaled view coordinates; the rect and every length are stored in PDF
        // coordinates.
        FASElement element = new FASElement(type);
        element.uuid = uuid;
        element.setContent(content);
        RectF rect = mapRectToPDFCoordinates(new RectF(left, top, left + width, top + height));
        element.setRect(rect);
        // Text and comb fields store their font size, a maximum width reaching the content rect's
        // right edge, a minimum width and paddings.
        if (type == FASElement.FASElementType.FASElementTypeText || type == FASElement.FASElementType.FASElementTypeCombField) {
            element.setSize(mapLengthToPDFCoordinates(size));
            element.setMaxWidth(mapLengthToPDFCoordinates(getImageContentRect().right - left));
            element.setMinWidth(mapLengthToPDFCoordinates(getResources().getDimension(R.dimen.element_min_width)));
            element.setHorizontalPadding(mapLengthToPDFCoordinates(getResources().getDimension(R.dimen.element_horizontal_padding)));
            element.setVerticalPadding(mapLengthToPDFCoordinates(getResources().getDimension(R.dimen.element_vertical_padding)));
            if (type == FASElement.FASElementType.FASElementTypeCombField) {
                // Comb spacing comes from a CSS value such as "12px". The rect's left is reduced
                // by half the parsed value, and the stored letter space is the value divided by
                // the element's PDF size, passed through adjustLetterSpacing; e.g. 12 over size 6
                // stores 2.
                if (style != null && style.getLetterSpacing() != null) {
                    String space = style.getLetterSpacing();
                    float spacing = Float.parseFloat(space.substring(0, space.indexOf("px")));
                    float adjustedSpacing = adjustLetterSpacing(spacing / element.getSize());
                    element.getRect().left = element.getRect().left - spacing / 2.0f;
                    element.setLetterSpace(adjustedSpacing);
                } else {
                    element.setLetterSpace(getResources().getDimension(R.dimen.comb_field_default_space));
                }
            }
        } else if (type == FASElement.FASElementType.FASElementTypeCross || type == FASElement.FASElementType.FASElementTypeDisc || type == FASElement.FASElementType.FASElementTypeCheckmark) {

            element.setHorizontalPadding(mapLengthToPDFCoordinates(getResources().getDimension(R.dimen.annotation_horizontal_padding)));
            element.setVerticalPadding(mapLengthToPDFCoordinates(getResources().getDimension(R.dimen.annotation_vertical_padding)));

            // Detected annotations snap width and height to multiples of the step size, take the
            // largest of those and the minimum size, and offset the square by half the growth plus
            // padding. E.g. step 4, width 18, height 22, min 16 give 20, 24 and a 24 square
            // shifted 3 plus padding left.
            if (!isElementNew) {

                int intrinsicStepSize = (int) getResources().getDimension(R.dimen.element_step_size);
                float intrinsicSize = Math.round (width / intrinsicStepSize) * intrinsicStepSize;
                float intrinsicHeight = Math.round (height / intrinsicStepSize) * intrinsicStepSize;
                int minSize = (int) getResources().getDimension(R.dimen.element_min_size);
                float horizontalPadding = getResources().getDimension(R.dimen.annotation_horizontal_padding);
                float verticalPadding = getResources().getDimension(R.dimen.annotation_horizontal_padding);
                float annotationSize = Math.max (intrinsicSize, Math.max (intrinsicHeight, minSize));
                float annotationLeft = left - (annotationSize - width) / 2 - horizontalPadding;
                float annotationTop = top - (annotationSize - height) / 2 - verticalPadding;
                rect = new RectF(annotationLeft, annotationTop, left + annotationSize, top + annotationSize);
                element.setRect(mapRectToPDFCoordinates(rect));
                element.setSize(mapLengthToPDFCoordinates(annotationSize));
            }
            else {
                // New annotations take the tapped element's size when an existing one was hit;
                // otherwise they use the document viewer's current image size.
                if (mElementAlreadyPresentOnTap) {

                    element.setSize(mapLengthToPDFCoordinates(Math.max(width, height)));
                } else {

                    element.setSize(mapLengthToPDFCoordinates(getDocumentViewer().getElementImageSize()));
                }
            }
        }

        // The element must be fully configured before its viewer is built from it.
        FASElementViewer elementViewer = addElement(element, isElementNew);

        // Adjust maxWidth and pdf coordinates since image button was added and reduced the
        // width of the text element
        if (type == FASElement.FASElementType.FASElementTypeCombField) {
            FASCombFieldView combView = (FASCombFieldView) elementViewer.getElementView();
            int maxWidth = combView.getMaxWidth() - elementViewer.getImageButton().getMeasuredWidth() / 2;
            combView.setMaxWidth(maxWidth);
            element.setMaxWidth(mapLengthToPDFCoordinates(maxWidth));
        }

        // Only text-like and signature elements take focus, and only after initial rendering, so
        // elements restored by renderElements do not grab focus.
        if ((type == FASElement.FASElementType.FASElementTypeText || type == FASElement.FASElementType.FASElementTypeCombField
                || type == FASElement.FASElementType.FASElementTypeSignature || type == FASElement.FASElementType.FASElementTypeInitials) && mRenderingComplete) {
            elementViewer.getElementView().requestFocus();
        }
    }

    /**
     * Fits the bitmap's aspect ratio into the image view and centers it. E.g. a 1000x1400 bitmap
     * (ratio 0.714) in a 700x1200 view (ratio 0.583) gets width 700, height 980 and top 110.
     */
    private void computeImageContentRect() {
        float imageWidth = mInitialImageSize.getWidth();
        float imageHeight = mInitialImageSize.getHeight();
        float imageRatio = imageWidth / imageHeight;
        float viewRatio = ((float) mImageView.getWidth() / (float) mImageView.getHeight());
        float left = 0;
        float top = 0;
        float width;
        float height;

        if (imageRatio >= viewRatio) {
            width = mImageView.getWidth();
            height = width / imageRatio;
            top = (mImageView.getHeight() - height) / 2.0f;
        } else {
            height = mImageView.getHeight();
            width = height * imageRatio;
            left = (mImageView.getWidth() - width) / 2.0f;
        }

        mImageContentRect = new RectF(left, top, left + width, top + height);
    }

    public RectF getImageContentRect() {

        return mImageContentRect;
    }

    /**
     * The scroll view's window in unscaled page-view coordinates; e.g. scroll 200,100 with a
     * 700x1000 page view at zoom 2 gives 100,50 to 450,550.
     */
    public RectF getVisibleRect() {

        return new RectF(mScrollView.getScrollX() / mScaleFactor, mScrollView.getScrollY() / mScaleFactor, (mScrollView.getScrollX() + mPageView.getWidth()) / mScaleFactor, (mScrollView.getScrollY() + mPageView.getHeight()) / mScaleFactor);
    }

    public float getScaleFactor() {

        return mScaleFactor;
    }

    /**
     * Looks for a checkmark, cross or disc child whose view rect covers at least 35% of the
     * detected rect, placed at mLeft and mTop. On a hit it sets mElementAlreadyPresentOnTap and
     * focuses that view; e.g. an overlap of 600 on a 40x40 rect (1600) is 37.5% and matches.
     */
    private boolean checkExistingViewElement(FASRect sourceRect) {

        getImageContentRect();

        for (int i = 0; i < mPageView.getChildCount(); i++) {

            View view = mPageView.getChildAt(i);
            FASElement element = (FASElement)view.getTag();
            if (element == null) {
                continue;
            }

            if ((element.getType() == FASElement.FASElementType.FASElementTypeCheckmark) || (element.getType() == FASElement.FASElementType.FASElementTypeCross) || (element.getType() == FASElement.FASElementType.FASElementTypeDisc)) {
                RectF view_rect = new RectF(element.getRect());
                mapRectToViewCoordinates(view_rect);

                RectF tapped_rect = new RectF((float) (mLeft + sourceRect.getOriginX()), (float) (mTop + sourceRect.getOriginY()), (float) (mLeft + sourceRect.getOriginX() + sourceRect.getWidth()), (float) (mTop + sourceRect.getOriginY() + sourceRect.getHeight()));
                RectF tapped_rect_check = new RectF(tapped_rect);

                // intersect shrinks tapped_rect to the overlap, which is why a copy was taken just
                // before to keep the full area.
                if (tapped_rect.intersect(view_rect)) {

                    final double zero_point_three_five = 0.35;

                    float totalTapped_rect = getArea(tapped_rect_check);
                    float intersectTapped_rect = getArea (tapped_rect);
                    double f = totalTapped_rect * zero_point_three_five;
                    if (intersectTapped_rect >= f) {
                        mElementAlreadyPresentOnTap = true;
                        view.requestFocus();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses absolute differences, so an inverted rect still gives a positive area.
     */
    private float getArea(RectF rectF) {
        float r = rectF.right;
        float l = rectF.left;
        float b = rectF.bottom;
        float t = rectF.top;
        float width = Math.abs(r - l);
        float height = Math.abs(b - t);
        return (width * height);
    }

    /**
     * True when any corner of either rect lies strictly inside the other. Rects whose edges only
     * touch, or that cross without a corner inside, give false.
     */
    private boolean checkOverlappingRect(RectF basicRect, RectF compareRect) {

        if (compareRect.left > basicRect.left && compareRect.left < basicRect.right) {
            if (compareRect.top > basicRect.top && compareRect.top < basicRect.bottom) {
                return true;
            }
        }

        if (compareRect.right > basicRect.left && compareRect.right < basicRect.right) {
            if (compareRect.top > basicRect.top && compareRect.top < basicRect.bottom) {
                return true;
            }
        }

        if (compareRect.left > basicRect.left && compareRect.left < basicRect.right) {
            if (compareRect.bottom > basicRect.top && compareRect.bottom < basicRect.bottom) {
                return true;
            }
        }

        if (compareRect.right > basicRect.left && compareRect.right < basicRect.right) {
            if (compareRect.bottom > basicRect.top && compareRect.bottom < basicRect.bottom) {
                return true;
            }
        }

        if (basicRect.left > compareRect.left && basicRect.left < compareRect.right) {
            if (basicRect.top > compareRect.top && basicRect.top < compareRect.bottom) {
                return true;
            }
        }

        if (basicRect.right > compareRect.left && basicRect.right < compareRect.right) {
            if (basicRect.top > compareRect.top && basicRect.top < compareRect.bottom) {
                return true;
            }
        }

        if (basicRect.left > compareRect.left && basicRect.left < compareRect.right) {
            if (basicRect.bottom > compareRect.top && basicRect.bottom < compareRect.bottom) {
                return true;
            }
        }

        if (basicRect.right > compareRect.left && basicRect.right < compareRect.right) {
            if (basicRect.bottom > compareRect.top && basicRect.bottom < compareRect.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * First-pass callback. A centered search that found nothing is retried, and a hit on an
     * existing annotation stops the flow. Long press forces the menu's type; no type makes a
     * default text element; text gets a snapped font size; a disc is centered on the detection;
     * and checkmarks and crosses start a second pass.
     */
    @Override
    public void onOpenCVTaskCompleted(FASRect rect, boolean isCentered, boolean isLongPress, boolean isTickCross) {

        synchronized (mSynchronizedObject) {

            mOpenCvInUse = false;
            // A centered search that found nothing is retried with the tap point as the region's
            // top-left corner (isCentered false).
            if (rect.getElementType () == null && isCentered) {
                createTextElement(mTouchX, mTouchY, false, isLongPress);
                return;
            }

            if (checkExistingViewElement(rect)) {
                return;
            }

            mOriginX = (float) rect.getOriginX();
            mOriginY = (float) rect.getOriginY();

            // In long press, when detection found nothing or text, the rect becomes a square of
            // the current image size, or half of it for discs. It is placed at the tap itself by
            // setting mLeft and mTop to the tap and the origin to 0.
            if (isLongPress) {
                if (rect.getElementType() == null || rect.getElementType() == FASElement.FASElementType.FASElementTypeText || rect.getElementType() == FASElement.FASElementType.FASElementTypeCombField) {
                    if (isLongPress) {
                        if (mLongPressFASElementType == FASElement.FASElementType.FASElementTypeDisc) {
                            rect.setWidth(getDocumentViewer().getElementImageSize() / 2.0f);
                            rect.setHeight(getDocumentViewer().getElementImageSize() / 2.0f);
                        } else {

                            rect.setWidth(getDocumentViewer().getElementImageSize());
                            rect.setHeight(getDocumentViewer().getElementImageSize());
                        }
                        mLeft = mTouchX;
                        mTop = mTouchY;
                        mOriginX = 0;
                        mOriginY = 0;
                    }
                }
                rect.setElementType(mLongPressFASElementType);
            }

            // Only reachable without long press; the text element starts at the tap with the
            // current text size.
            if (rect.getElementType() == null) {
                createElement(FASElement.FASElementType.FASElementTypeText, mTouchX, mTouchY, (int) getResources().getDimension(R.dimen.element_default_size), (int) getResources().getDimension(R.dimen.element_default_size), getDocumentViewer().getElementTextSize(), new FASElementContent(""), true);
                return;
            }

            if (rect.getElementType() == FASElement.FASElementType.FASElementTypeCheckmark || rect.getElementType() == FASElement.FASElementType.FASElementTypeCross || rect.getElementType() == FASElement.FASElementType.FASElementTypeDisc) {
                removeFocus();
            }

            // The disc's detected width is used as a radius around the detected origin; e.g. width
            // 10 at 100,200 gives a 20x20 square from 90,190.
            if (rect.getElementType() == FASElement.FASElementType.FASElementTypeDisc) {
                createElement(rect.getElementType(), (float) (mLeft + mOriginX - rect.getWidth()), (float) (mTop + mOriginY - rect.getWidth()), (float) (rect.getWidth() * 2), (float) (rect.getWidth() * 2), 0, null, false);
            } else if (rect.getElementType() == FASElement.FASElementType.FASElementTypeText) {

                // Height snaps to the nearest step and then loses one step. The result is clamped
                // to the min and max sizes, and non-positive results fall back to the current text
                // size; e.g. step 4 and height 30 give round(7.5)=8 steps, so 32-4 = 28.
                float stepSize = getResources().getDimension(R.dimen.element_step_size);
                float intrinsicSize = Math.round(rect.getHeight() / stepSize) * stepSize - stepSize;
                float defaultSize = getResources().getDimension(R.dimen.element_min_size);
                float maximumSize = getResources().getDimension(R.dimen.element_max_size);
                if (intrinsicSize > maximumSize) {
                    intrinsicSize = maximumSize;
                } else if (intrinsicSize <= 0) {
                    intrinsicSize = getDocumentViewer().getElementTextSize();
                } else if (intrinsicSize < defaultSize) {
                    intrinsicSize = defaultSize;
                }
                createElement(rect.getElementType(), mLeft + mOriginX, mTop + mOriginY, (int) getResources().getDimension(R.dimen.element_default_size), intrinsicSize, intrinsicSize, new FASElementContent(""), false);
            } else {

                // Checkmarks and crosses continue only when the task reports isTickCross. The
                // detection is kept as firstCheckBox, and pass 2 searches a region centered on the
                // first region's left edge, clamped at 0.
                if (!isTickCross) {
                    return;
                }

                firstCheckBox = new FASRect();
                firstCheckBox.setElementType(rect.getElementType());
                firstCheckBox.setHeight(rect.getHeight());
                firstCheckBox.setWidth(rect.getWidth());
                firstCheckBox.setOriginX(mLeft + mOriginX);
                firstCheckBox.setOriginY(mTop + mOriginY);

                float originX = mLeft;
                float originY = mTop + sOpenCvRectSize / 2;

                Point point = new Point (originX, originY);

                // create new rectangle which covers the area right next to the checkbox
                FASRect rnew = rectFromPointCenter (point);

                if (rnew.getOriginX() < 0) {
                    rnew.setOriginX (0.0);
                }
                if (rnew.getOriginY() < 0) {
                    rnew.setOriginY (0.0);
                }

                mLeft = (float) rnew.getOriginX();
                mTop = (float) rnew.getOriginY();

                mOpenCVFactoryTask = new FASOpenCVFactoryTask(this, false, isLongPress, 2);

                RectF imageContentRect = getImageContentRect();
                Bitmap image = getImageShown();

                if (image != null) {
                    mOpenCvInUse = true;
                    // Offsets become bitmap coordinates by subtracting the content rect origin,
                    // which matches mImageShown because it has the content rect's size.
                    mOpenCVFactoryTask.setImageParameters(image, (int) (rnew.getOriginX() - imageContentRect.left), (int) (rnew.getOriginY() - imageContentRect.top), (int) Math.abs(rnew.getWidth()), (int) Math.abs(rnew.getHeight()), getDocumentViewer ().isLastActionTick(), true);
                    mOpenCVFactoryTask.execute();
                }
            }
        }
    }

    /**
     * Second pass. If another checkmark or cross sits directly left of the first, within 26 pixels
     * on both axes, the pair becomes a comb field starting at the second box. Otherwise a third
     * pass searches further right.
     */
    @Override
    public void onOpenCVTaskCompletedCombFieldDetectionPass2(FASRect rect, boolean isCentered, boolean isLongPress) {

        mOriginX = (float) rect.getOriginX();
        mOriginY = (float) rect.getOriginY();

        mOpenCvInUse = false;
        if (rect != null && (rect.getElementType() == FASElement.FASElementType.FASElementTypeCheckmark || rect.getElementType() == FASElement.FASElementType.FASElementTypeCross)) {

            secondCheckBox = new FASRect();
            secondCheckBox.setElementType(rect.getElementType());
            secondCheckBox.setHeight(rect.getHeight());
            secondCheckBox.setWidth(rect.getWidth());
            secondCheckBox.setOriginX(mLeft + mOriginX);
            secondCheckBox.setOriginY(mTop + mOriginY);

            // Compares the second box's right edge with the first box's left; e.g. second at x 60
            // width 38 and first at x 100 give a gap of 2, which passes.
            if (Math.abs(((secondCheckBox.getOriginX() + secondCheckBox.getWidth()) - firstCheckBox.getOriginX())) <= 26 && Math.abs(secondCheckBox.getOriginY() - firstCheckBox.getOriginY()) <= 26) {

                float size;
                float stepSize = getResources().getDimension(R.dimen.element_step_size);
                float minimumSize = getResources().getDimension(R.dimen.element_min_size);
                float maximumSize = getResources().getDimension(R.dimen.element_max_size);

                // The box size is the larger of the second box's smaller side and the first box's
                // width, snapped like text sizes. A result exactly at the minimum goes up one
                // step; e.g. step 4, min 16 and box 20 give 16, raised to 20.
                double boxSize = Math.max(Math.min(rect.getWidth(), rect.getHeight()), firstCheckBox.getWidth());
                size = Math.round(boxSize / stepSize) * stepSize - stepSize;

                if (size > maximumSize) {
                    size = maximumSize;
                } else if (size <= 0) {
                    size = getDocumentViewer().getElementTextSize();
                } else if (size < minimumSize) {
                    size = minimumSize;
                } else if (size == minimumSize) {
                    size = minimumSize + stepSize;
                }

                // The comb field's top is placed one chosen size below the detected top.
                createElement(FASElement.FASElementType.FASElementTypeCombField, mLeft + mOriginX, mTop + mOriginY + size, (int) getResources().getDimension(R.dimen.element_default_size), size, size, new FASElementContent(""), false);
                return;
            }
        }

        // The pass 3 region is centered 1.5 region widths right of the current mLeft, which is now
        // the pass 2 region's left; e.g. region size 100 and mLeft 50 give a center x of 200.
        float originX = mLeft + (sOpenCvRectSize * 3) / 2;
        float originY = mTop + sOpenCvRectSize / 2;

        Point point = new Point (originX, originY);

        // create new rectangle which covers the area right next to the checkbox
        FASRect rnew = rectFromPointCenter (point);

        if (rnew.getOriginX() < 0) {
            rnew.setOriginX (0.0);
        }
        if (rnew.getOriginY() < 0) {
            rnew.setOriginY (0.0);
        }

        mLeft = (float) rnew.getOriginX();
        mTop = (float) rnew.getOriginY();

        mOpenCVFactoryTask = new FASOpenCVFactoryTask(this, false, isLongPress, 3);

        RectF imageContentRect = getImageContentRect();
        Bitmap image = getImageShown();

        if (image != null) {
            mOpenCvInUse = true;
            mOpenCVFactoryTask.setImageParameters(image, (int) (rnew.getOriginX() - imageContentRect.left), (int) (rnew.getOriginY() - imageContentRect.top), (int) Math.abs(rnew.getWidth()), (int) Math.abs(rnew.getHeight()), getDocumentViewer ().isLastActionTick(), true);
            mOpenCVFactoryTask.execute();
        }
    }

    /**
     * Third pass. A checkmark or cross whose left edge is within 26 pixels of the first box's
     * right edge, on both axes, makes a comb field anchored at the first box. Otherwise the
     * first-pass result is placed: default text at the tap when it had no type, snapped text at
     * the first box for text, or the detected type with the first box's rect.
     */
    @Override
    public void onOpenCVTaskCompletedCombFieldDetectionPass3(FASRect rect, boolean isCentered, boolean isLongPress) {

        mOpenCvInUse = false;

        mOriginX = (float) rect.getOriginX();
        mOriginY = (float) rect.getOriginY();

        if (rect != null && (rect.getElementType() == FASElement.FASElementType.FASElementTypeCheckmark || rect.getElementType() == FASElement.FASElementType.FASElementTypeCross)) {

            thirdCheckBox = new FASRect();
            thirdCheckBox.setElementType(rect.getElementType());
            thirdCheckBox.setHeight(rect.getHeight());
            thirdCheckBox.setWidth(rect.getWidth());
            thirdCheckBox.setOriginX(mLeft + mOriginX);
            thirdCheckBox.setOriginY(mTop + mOriginY);

            if (Math.abs(((firstCheckBox.getOriginX() + firstCheckBox.getWidth()) - thirdCheckBox.getOriginX())) <= 26 && Math.abs(firstCheckBox.getOriginY() - thirdCheckBox.getOriginY()) <= 26) {

                float stepSize = getResources().getDimension(R.dimen.element_step_size);
                double boxSize = Math.max(Math.min(rect.getWidth(), rect.getHeight()), firstCheckBox.getWidth());
                float size = Math.round(boxSize / stepSize) * stepSize - stepSize;
                float minimumSize = getResources().getDimension(R.dimen.element_min_size);
                float maximumSize = getResources().getDimension(R.dimen.element_max_size);

                if (size > maximumSize) {
                    size = maximumSize;
                } else if (size <= 0) {
                    size = getDocumentViewer().getElementTextSize();
                } else if (size < minimumSize) {
                    size = minimumSize;
                } else if (size == minimumSize) {
                    size = minimumSize + stepSize;
                }


                if (firstCheckBox.getElementType() == FASElement.FASElementType.FASElementTypeCheckmark || firstCheckBox.getElementType() == FASElement.FASElementType.FASElementTypeCross) {
                    createElement(FASElement.FASElementType.FASElementTypeCombField, (float) firstCheckBox.getOriginX(), (float) firstCheckBox.getOriginY() + size, (int) getResources().getDimension(R.dimen.element_default_size), size, size, new FASElementContent(""), false);
                    return;
                } else {
                    createElement(FASElement.FASElementType.FASElementTypeCombField, (float) firstCheckBox.getOriginX(), (float) firstCheckBox.getOriginY() + size, (int) getResources().getDimension(R.dimen.element_default_size), size, size, new FASElementContent(""), false);
                    return;
                }
            }
        }

        if (firstCheckBox.getElementType() == null) {
            createElement(FASElement.FASElementType.FASElementTypeText, mTouchX, mTouchY, (int) getResources().getDimension(R.dimen.element_default_size), (int) getResources().getDimension(R.dimen.element_default_size), getDocumentViewer().getElementTextSize(), new FASElementContent(""), true);
            return;
        } else if (firstCheckBox.getElementType() == FASElement.FASElementType.FASElementTypeText) {
            // Same snapping as in onOpenCVTaskCompleted, but it uses this pass's rect height and
            // places the element at the first box.
            float intrinsicSize = 0;

            float stepSize = getResources().getDimension(R.dimen.element_step_size);
            intrinsicSize = Math.round(rect.getHeight() / stepSize) * stepSize - stepSize;
            float minimumSize = getResources().getDimension(R.dimen.element_min_size);
            float maximumSize = getResources().getDimension(R.dimen.element_max_size);

            if (intrinsicSize > maximumSize) {
                intrinsicSize = maximumSize;
            } else if (intrinsicSize <= 0) {
                intrinsicSize = getDocumentViewer().getElementTextSize();
            } else if (intrinsicSize < minimumSize) {
                intrinsicSize = minimumSize;
            }

            createElement(FASElement.FASElementType.FASElementTypeText, (float) firstCheckBox.getOriginX(), (float) firstCheckBox.getOriginY(), (int) getResources().getDimension(R.dimen.element_default_size), intrinsicSize, intrinsicSize, new FASElementContent(""), false);
            return;
        } else {
            createElement(firstCheckBox.getElementType(), (float) firstCheckBox.getOriginX(), (float) firstCheckBox.getOriginY(), (float) firstCheckBox.getWidth(), (float) firstCheckBox.getHeight(), 0, null, false);
        }
    }

    /**
     * OCR results are not used by this viewer.
     */
    @Override
    public void onOcrTaskCompleted(Object result) {

    }

    /**
     * Fetched the rectangle object from the origin point
     * @param startPoint
     * @return
     */
    FASRect rectFromPointEdge(Point startPoint) {
        // Square of sOpenCvRectSize with the point as its top-left corner.
        FASRect r = new FASRect(startPoint.x, startPoint.y, sOpenCvRectSize, sOpenCvRectSize);
        return r;
    }

    /***
     * Fetched the rectangle object from the center point
     * @param startPoint
     * @return
     */
    FASRect rectFromPointCenter(Point startPoint) {
        // Same square centered on the point; e.g. point 300,400 with size 100 gives origin
        // 250,350.
        FASRect r = new FASRect (startPoint.x - (sOpenCvRectSize / 2), startPoint.y - (sOpenCvRectSize / 2), sOpenCvRectSize, sOpenCvRectSize);
        return r;
    }

    /**
     * Called in long press mode  to detect screen object using OpenCv
     * @param x
     * @param y
     */
    private void onLongPressOpenCv(float x, float y) {

        // The press must leave room for a minimum-size text box inside the content rect, and no
        // OpenCV task may be pending.
        RectF minTextBoxRect = new RectF(x, y, x + getResources().getDimension(R.dimen.element_min_width) + getResources().getDimension(R.dimen.element_horizontal_padding) * 2, y + getResources().getDimension(R.dimen.element_min_width) + getResources().getDimension(R.dimen.element_vertical_padding) * 2);

        if (getImageContentRect().contains(minTextBoxRect) && !mOpenCvInUse) {
            mTouchX = x;
            mTouchY = y;

            // Every menu type starts the same centered long-press detection; onOpenCVTaskCompleted
            // applies the chosen type afterwards from mLongPressFASElementType.
            if (mLongPressFASElementType == FASElement.FASElementType.FASElementTypeDisc) {
                createTextElement(x, y, true, true);
            } else if (mLongPressFASElementType == FASElement.FASElementType.FASElementTypeCheckmark || mLongPressFASElementType == FASElement.FASElementType.FASElementTypeCross) {
                createTextElement(x, y, true, true);
            } else {
                createTextElement(x, y, true, true);
            }
        }
    }

    /**
     * This is set for the long click to enable the show menu for user to choose in long click action
     * @param x
     * @param y
     */
    public void showElementCreationMenuOnLongPress(float x, float y) {

        // Any open menu is removed first, so at most one menu view lives in the scroll view.
        hideElementPropMenu();
        hideElementCreationMenu();

        View view = mInflater.inflate(R.layout.element_menu_text_layout, null, false);
        mScrollView.addView(view);
        mElementCreationMenu = view;

        ImageButton buttonCheck = (ImageButton) view.findViewById(R.id.checkButton);
        buttonCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {


                // The tick or cross choice is stored on the document viewer and passed to later
                // detection tasks through isLastActionTick.
                getDocumentViewer().setLastActionTick(true);
                mLongPressFASElementType = FASElement.FASElementType.FASElementTypeCheckmark;
                onLongPressOpenCv(x, y);
                hideElementCreationMenu();
            }
        });

        ImageButton buttonCross = (ImageButton) view.findViewById(R.id.crossButton);
        buttonCross.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                getDocumentViewer().setLastActionTick(false);
                mLongPressFASElementType = FASElement.FASElementType.FASElementTypeCross;
                onLongPressOpenCv(x, y);
                hideElementCreationMenu();
            }
        });

        ImageButton buttonDisc = (ImageButton) view.findViewById(R.id.dotButton);
        buttonDisc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mLongPressFASElementType = FASElement.FASElementType.FASElementTypeDisc;
                onLongPressOpenCv(x, y);
                hideElementCreationMenu();
            }
        });

        // The text and comb buttons are hidden, leaving only annotation types.
        findViewById(R.id.textButton).setVisibility(GONE);

        findViewById(R.id.combButton).setVisibility(GONE);

        // Passing true centers the menu horizontally on the press point and lets it be clamped on
        // both sides.
        setMenuPosition(x, y, view, true);
    }


    /**
     * Menu for changing a focused element's type. Each button reads the old element's position
     * (the container for comb fields), removes the element and creates the new type at that spot
     * as a new element.
     */
    public void showElementCreationMenu(FASElementViewer elementViewer) {

        hideElementPropMenu();
        hideElementCreationMenu();

        elementViewer.showBorder();
        mLastFocusedElementViewer = elementViewer;

        View view = mInflater.inflate(R.layout.element_menu_text_layout, null, false);
        mScrollView.addView(view);
        mElementCreationMenu = view;

        ImageButton buttonCheck = (ImageButton) view.findViewById(R.id.checkButton);
        buttonCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                float x = elementViewer.getElementView().getX();
                float y = elementViewer.getElementView().getY();
                if (elementViewer.getElementView() instanceof FASCombFieldView) {
                    x = elementViewer.getContainerView().getX();
                    y = elementViewer.getContainerView().getY();
                }
                // Reuses the existing element's size when the tap hit an existing annotation;
                // otherwise it uses the default dimension.
                float size = mElementAlreadyPresentOnTap ? mapLengthToViewCoordinates (elementViewer.getElement ().getSize ()) : (int) getResources().getDimension(R.dimen.element_default_size);

                elementViewer.removeElement();

                getDocumentViewer().setLastActionTick(true);
                createElement(FASElement.FASElementType.FASElementTypeCheckmark, x, y, size, size, 0, null, true);
                hideElementCreationMenu();
            }
        });

        ImageButton buttonCross = (ImageButton) view.findViewById(R.id.crossButton);
        buttonCross.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                float x = elementViewer.getElementView().getX();
                float y = elementViewer.getElementView().getY();
                if (elementViewer.getElementView() instanceof FASCombFieldView) {
                    x = elementViewer.getContainerView().getX();
                    y = elementViewer.getContainerView().getY();
                }
                float size = mElementAlreadyPresentOnTap ? mapLengthToViewCoordinates (elementViewer.getElement ().getSize ()) : (int) getResources().getDimension(R.dimen.element_default_size);

                elementViewer.removeElement();

                getDocumentViewer().setLastActionTick(false);
                createElement(FASElement.FASElementType.FASElementTypeCross, x, y, size, size, 0, null, true);
                hideElementCreationMenu();
            }
        });

        ImageButton buttonDisc = (ImageButton) view.findViewById(R.id.dotButton);
        buttonDisc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                float x = elementViewer.getElementView().getX();
                float y = elementViewer.getElementView().getY();
                if (elementViewer.getElementView() instanceof FASCombFieldView) {
                    x = elementViewer.getContainerView().getX();
                    y = elementViewer.getContainerView().getY();
                }
                float size = mElementAlreadyPresentOnTap ? mapLengthToViewCoordinates (elementViewer.getElement ().getSize ()) : (int) getResources().getDimension(R.dimen.element_default_size);

                elementViewer.removeElement();
                createElement(FASElement.FASElementType.FASElementTypeDisc, x, y, size, size, 0, null, true);
                hideElementCreationMenu();
            }
        });

        ImageButton buttonText = (ImageButton) view.findViewById(R.id.textButton);
        buttonText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                float x = elementViewer.getElementView().getX();
                float y = elementViewer.getElementView().getY();


                // Converting from a comb field keeps its text and pixel text size; converting from
                // other types starts empty at the current text size.
                float size = getDocumentViewer().getElementTextSize();
                String text = "";
                if (elementViewer.getElementView() instanceof FASCombFieldView) {
                    text = ((FASAutoCompleteTextView) elementViewer.getElementView()).getText().toString();
                    x = elementViewer.getContainerView().getX();
                    y = elementViewer.getContainerView().getY();
                    size = ((FASAutoCompleteTextView) elementViewer.getElementView()).getTextSize();
                }

                FASElementContent content = new FASElementContent(text);

                elementViewer.removeElement();
                createElement(FASElement.FASElementType.FASElementTypeText, x, y, (int) getResources().getDimension(R.dimen.element_default_size), (int) getResources().getDimension(R.dimen.element_default_size), size, content, true);
                hideElementCreationMenu();
            }
        });

        ImageButton buttonCombField = (ImageButton) view.findViewById(R.id.combButton);
        buttonCombField.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                float size = getDocumentViewer().getElementTextSize ();
                String text = "";
                if (elementViewer.getElementView() instanceof FASAutoCompleteTextView) {
                    text = ((FASAutoCompleteTextView) elementViewer.getElementView()).getText().toString();
                    size = ((FASAutoCompleteTextView) elementViewer.getElementView()).getTextSize();
                }

                FASElementContent content = new FASElementContent(text);

                elementViewer.removeElement();
                createElement(FASElement.FASElementType.FASElementTypeCombField, elementViewer.getElementView().getX(), elementViewer.getElementView().getY(), (int) getResources().getDimension(R.dimen.element_default_size), (int) getResources().getDimension(R.dimen.element_default_size), size, content, true);
                hideElementCreationMenu();
            }
        });

        // The button for the element's current type is hidden.
        switch (elementViewer.getElement().getType()) {
            case FASElementTypeCheckmark:
                buttonCheck.setVisibility(GONE);
                break;
            case FASElementTypeCross:
                buttonCross.setVisibility(GONE);
                break;
            case FASElementTypeDisc:
                buttonDisc.setVisibility(GONE);
                break;
            case FASElementTypeText:
                buttonText.setVisibility(GONE);
                break;
            case FASElementTypeCombField:
                buttonCombField.setVisibility(GONE);
                break;
        }

        if (elementViewer.getElementView() instanceof FASCombFieldView) {
            setMenuPosition(elementViewer.getContainerView(), view);
        } else {
            setMenuPosition(elementViewer.getElementView(), view);
        }
    }

    public void hideElementCreationMenu() {

        if (mElementCreationMenu != null) {
            mScrollView.removeView(mElementCreationMenu);
            mElementCreationMenu = null;
        }
    }

    public boolean isElementPropMenuVisible(FASElementViewer elementViewer) {

        if (mLastFocusedElementViewer == elementViewer && mElementPropMenu != null) {
            return true;
        }

        return false;
    }

    /**
     * Also drops the focused viewer and its border and closes the creation menu, so it works as
     * the general close-all-menus step.
     */
    public void hideElementPropMenu() {

        if (mElementPropMenu != null) {
            mScrollView.removeView(mElementPropMenu);
            mElementPropMenu = null;
        }

        if (mLastFocusedElementViewer != null) {
            mLastFocusedElementViewer.hideBorder();
            mLastFocusedElementViewer = null;
        }

        hideElementCreationMenu();
    }

    /**
     * Before API 28 the viewer's own focus is cleared; from 28 on, focus moves to the image view
     * instead.
     */
    public void removeFocus() {

        if (mLastFocusedElementViewer != null) {
            mLastFocusedElementViewer.removeFocus();
        }

        if (Build.VERSION.SDK_INT < 28) {
            clearFocus();
        }

        hideElementPropMenu();
        hideElementCreationMenu();

        if (Build.VERSION.SDK_INT >= 28) {
            mImageView.requestFocus();
        }
    }

    /**
     * Converts the element's unscaled position to zoomed scroll-view pixels and places the menu
     * menu_offset_y above it, then nudges it toward the visible part of the content rect. The
     * do/while body runs once and exists only so break can end it early.
     */
    private void setMenuPosition(float elementX, float elementY, View menuView, boolean focusedForLongPress) {

        menuView.measure(0, 0);

        elementX = elementX * mScaleFactor;
        elementY = elementY * mScaleFactor;

        float menuX = elementX;
        if (focusedForLongPress)
            menuX = menuX - (menuView.getMeasuredWidth() / 2);
        float menuY = elementY - (int) getResources().getDimension(R.dimen.menu_offset_y);

        RectF menuRect = new RectF(menuX, menuY, menuX + menuView.getMeasuredWidth(), menuY + menuView.getMeasuredHeight());
        RectF visibleRect = getVisibleRect();
        visibleRect.intersect(getImageContentRect());

        do {

            if (visibleRect.contains(menuRect)) {
                break;
            }

            // A menu past the right edge is pulled left; a menu past the left edge is pulled right
            // only for long-press menus.
            if (menuX > (visibleRect.right * mScaleFactor) - (menuView.getMeasuredWidth())) {
                menuX = ((visibleRect.right * mScaleFactor) - (menuView.getMeasuredWidth()));
            } else if (menuX < (visibleRect.left * mScaleFactor)) {
                if (focusedForLongPress)
                    menuX = visibleRect.left * mScaleFactor;
            }

            // Above the top, a long-press menu drops below the point by menu_offset_x, while an
            // element menu moves to the element's left side when there is room.
            if (menuY < (visibleRect.top * mScaleFactor)) {
                if (focusedForLongPress)
                    menuY = elementY + (int) getResources().getDimension(R.dimen.menu_offset_x);
                else if (menuX > (visibleRect.left * mScaleFactor) + menuView.getMeasuredWidth() + (int) getResources().getDimension(R.dimen.menu_offset_x)) {
                    menuX = elementX - menuView.getMeasuredWidth() - (int) getResources().getDimension(R.dimen.menu_offset_x);
                    menuY = elementY;
                }

                break;
            }

            break;
        } while (true);

        menuView.setX(menuX);
        menuView.setY(menuY);
    }

    private void setMenuPosition(View elementView, View menuView) {

        setMenuPosition(elementView.getX(), elementView.getY(), menuView, false);
    }

    /**
     * Dims decrease at or below the minimum size and increase at or above the maximum; only
     * between the two are both set back to full opacity.
     */
    private void setButtonOpacity(ImageButton buttonDec, ImageButton buttonInc, int size) {

        if ( size <= (int) getResources().getDimension(R.dimen.element_min_size)) {
            buttonDec.setAlpha ((float) 0.7);
        } else {
            if (size >= (int) getResources().getDimension(R.dimen.element_max_size)) {
                buttonInc.setAlpha ((float) 0.7);
            } else {
                buttonDec.setAlpha (1.0f);
                buttonInc.setAlpha (1.0f);
            }
        }
    }

    public void showElementPropMenu(final FASElementViewer elementViewer) {

        // Moving focus away from an empty text element deletes that element first.
        if (mLastFocusedElementViewer != elementViewer && mLastFocusedElementViewer != null) {
            if (mLastFocusedElementViewer.getElementView() instanceof FASAutoCompleteTextView) {
                if (((FASAutoCompleteTextView) mLastFocusedElementViewer.getElementView()).isEmpty ()) {
                    mLastFocusedElementViewer.removeElement();
                }
            }
        }
        hideElementPropMenu();
        hideElementCreationMenu();

        elementViewer.showBorder();
        mLastFocusedElementViewer = elementViewer;

        View view = mInflater.inflate(R.layout.element_prop_menu_layout, null, false);
        view.setTag(elementViewer);
        mScrollView.addView(view);
        mElementPropMenu = view;

        ImageButton buttonInc = (ImageButton) view.findViewById(R.id.incButton);
        ImageButton buttonDec = (ImageButton) view.findViewById(R.id.decButton);
        // Sizes are compared in rounded view pixels against the min and max dimensions.
        setButtonOpacity(buttonDec, buttonInc, Math.round (mapLengthToViewCoordinates (((FASElement) elementViewer.getElementView().getTag()).getSize ())));

        buttonInc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                View origElementView = elementViewer.getElementView();
                FASElement element = (FASElement) origElementView.getTag();
                element.isDirty = true;

                // Nothing to do once the max. size is reached.
                if (Math.round (mapLengthToViewCoordinates (element.getSize ())) >= (int) getResources().getDimension(R.dimen.element_max_size)) {
                    return;
                }

                // The step goes through the document viewer's shared text or image size, which
                // modifyElementTextSize or modifyElementImageSize then applies. It therefore also
                // becomes the size used for new elements.
                if (origElementView instanceof FASAutoCompleteTextView) {
                    float textSize = mapLengthToViewCoordinates (element.getSize ()) + (int) getResources().getDimension(R.dimen.element_step_size);
                    getDocumentViewer().setElementTextSize(textSize);

                    modifyElementTextSize(elementViewer);
                } else if (origElementView instanceof ImageView) {

                    float imageSize = mapLengthToViewCoordinates (element.getSize ()) + (int) getResources().getDimension(R.dimen.element_step_size);
                    getDocumentViewer().setElementImageSize(imageSize);
                    modifyElementImageSize(element, origElementView);
                }

                int size = Math.round(mapLengthToViewCoordinates (element.getSize ()));
                setButtonOpacity(buttonDec, buttonInc, size);
            }
        });

        buttonDec.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                View origElementView = elementViewer.getElementView();
                FASElement element = (FASElement) origElementView.getTag();
                element.isDirty = true;

                // Nothing to do once the min. size is reached.
                if (Math.round (mapLengthToViewCoordinates (element.getSize ())) <= (int) getResources().getDimension(R.dimen.element_min_size)) {
                    return;
                }

                if (origElementView instanceof FASAutoCompleteTextView) {
                    float textSize = mapLengthToViewCoordinates (element.getSize ()) - (int) getResources().getDimension(R.dimen.element_step_size);
                    getDocumentViewer().setElementTextSize(textSize);

                    modifyElementTextSize(elementViewer);
                } else if (origElementView instanceof ImageView) {
                    float imageSize = mapLengthToViewCoordinates (element.getSize ()) - (int) getResources().getDimension(R.dimen.element_step_size);
                    getDocumentViewer().setElementImageSize(imageSize);

                    modifyElementImageSize(element, origElementView);
                }

                int size = Math.round(mapLengthToViewCoordinates (element.getSize ()));
                setButtonOpacity(buttonDec, buttonInc, size);
            }
        });

        ImageButton buttonDel = (ImageButton) view.findViewById(R.id.delButton);
        buttonDel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                elementViewer.removeElement();
            }
        });

        ImageButton buttonMenu = (ImageButton) view.findViewById(R.id.ellipsisButton);
        buttonMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                hideElementPropMenu();
                showElementCreationMenu(elementViewer);
            }
        });

        // Signature elements keep only delete; resize, type menu and inc/dec are hidden, and the
        // menu anchors on the container.
        if (elementViewer.getElementView() instanceof SignatureView || elementViewer.getElementView() instanceof SignatureImageView) {

            buttonInc.setVisibility(GONE);
            buttonDec.setVisibility(GONE);
            buttonMenu.setVisibility(GONE);

            setMenuPosition(elementViewer.getContainerView(), view);

            return;
        }

        if (elementViewer.getElementView() instanceof FASCombFieldView) {
            setMenuPosition(elementViewer.getContainerView(), view);
        } else {
            setMenuPosition(elementViewer.getElementView(), view);
        }
    }

    /**
     * Applies the shared text size while keeping the element's bottom edge fixed: the old bottom
     * is read first, the view is laid out again, and it is moved up by the growth. E.g. a bottom
     * of 200 becoming 212 moves y up by 12; the result is then kept inside the content rect and
     * saved in PDF coordinates.
     */
    private void modifyElementTextSize(FASElementViewer elementViewer) {

        FASAutoCompleteTextView textView = (FASAutoCompleteTextView) elementViewer.getElementView();
        FASElement element = elementViewer.getElement();
        int bottomViewCoordinates = textView.getBottom();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDocumentViewer().getElementTextSize());

        if (textView instanceof  FASCombFieldView) {
            elementViewer.setResizeButtonImage();
            elementViewer.relayoutContainer();

            int newBottomViewCoordinates = textView.getBottom();
            RelativeLayout layout = elementViewer.getContainerView();
            float layoutY = layout.getY() + bottomViewCoordinates - newBottomViewCoordinates;
            layout.setY(layoutY);
            ViewUtils.alignViewTopLeftWithinRect (layout, getImageContentRect());
            RectF textViewRect = new RectF((int)layout.getX(), (int) layout.getY(), (int) (layout.getX() + textView.getWidth()), (int) (layout.getY() + textView.getHeight()));

            mPage.updateElement(element, mapRectToPDFCoordinates(textViewRect), null, mapLengthToPDFCoordinates(textView.getTextSize()), 0, 0, 0);
            setMenuPosition(layout, mElementPropMenu);
        }
        else {
            // The view is measured and laid out at once, so getBottom reflects the new text size
            // before it is read.
            textView.measure(Math.round(-2.0f), Math.round(-2.0f));
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

            int newBottomViewCoordinates = textView.getBottom();
            float textViewY = textView.getY() + bottomViewCoordinates - newBottomViewCoordinates;
            textView.setY(textViewY);
            ViewUtils.alignViewTopLeftWithinRect (textView, getImageContentRect());
            RectF textViewRect = new RectF((int)textView.getX(), (int) textView.getY(), (int) (textView.getX() + textView.getWidth()), (int) (textView.getY() + textView.getHeight()));

            mPage.updateElement(element, mapRectToPDFCoordinates(textViewRect), null, mapLengthToPDFCoordinates(textView.getTextSize()), 0, 0, 0);
            setMenuPosition(textView, mElementPropMenu);
        }
    }

    /**
     * Applies a new letter space to a comb field, lays out its container again, and saves the rect
     * and the view's resulting letter space in PDF coordinates.
     */
    public void modifyElementCombFieldSize(FASElementViewer elementViewer, float space) {

        FASAutoCompleteTextView textView = (FASAutoCompleteTextView) elementViewer.getElementView();
        FASElement element = elementViewer.getElement();
        element.isDirty = true;

        RelativeLayout layout = elementViewer.getContainerView();
        FASCombFieldView combFieldView = (FASCombFieldView) textView;
        combFieldView.setLetterSpace(space);
        elementViewer.relayoutContainer();

        RectF textViewRect = new RectF((int) layout.getX(), (int) layout.getY(), (int) (layout.getX() + textView.getWidth()), (int) (layout.getY() + textView.getHeight()));

        mPage.updateElement(element, mapRectToPDFCoordinates(textViewRect), null, 0, 0, 0, combFieldView.getLetterSpace());
    }

    /**
     * Resizes an annotation image to the shared image size plus padding on each side and keeps it
     * centered on its old square; the old layout height is used for both axes. E.g. old height 40,
     * image 32 and padding 2 move x by (40-32-4)/2 = 2; the saved rect covers only the image size.
     */
    private void modifyElementImageSize(FASElement element, View origElementView) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) origElementView.getLayoutParams();
        int origViewSize = params.height;
        int imageSize = Math.round(getDocumentViewer().getElementImageSize());
        int horizontalPadding = Math.round(mapLengthToViewCoordinates (element.getHorizontalPadding ()));
        int verticalPadding = Math.round(mapLengthToViewCoordinates (element.getVerticalPadding ()));

        params.width = imageSize + (horizontalPadding * 2);
        params.height = imageSize + (verticalPadding * 2);

        ((ImageView) origElementView).setLayoutParams(params);

        float x = origElementView.getX() + (origViewSize - imageSize - horizontalPadding * 2) / 2;
        origElementView.setX(x);

        float y = origElementView.getY() + (origViewSize - imageSize - verticalPadding * 2) / 2;
        origElementView.setY(y);

        ViewUtils.alignViewTopLeftWithinRect (origElementView, getImageContentRect());
        RectF newRect = new RectF((int)origElementView.getX(), (int) origElementView.getY(), (int) (origElementView.getX() + imageSize), (int) (origElementView.getY() + imageSize));
        mPage.updateElement(element, mapRectToPDFCoordinates(newRect), null, mapLengthToPDFCoordinates(imageSize), 0, 0, 0);
        setMenuPosition(origElementView, mElementPropMenu);
    }

    /**
     * Grows a signature by px to the right and py upward. The change is dropped if the grown
     * container would leave the content rect. The container moves up by py so its bottom stays
     * put, and the stroke width is saved only from a SignatureView.
     */
    public void modifyElementSignatureSize(FASElement element, View origElementView, RelativeLayout elementView, int px, int py) {

        RectF rectf = new RectF(elementView.getX(), elementView.getY() - py, elementView.getX() + elementView.getWidth() + px, elementView.getY() + elementView.getHeight());
        if (!getImageContentRect().contains(rectf)) {
            return;
        }

        int strWidth = 3;
        if (origElementView instanceof SignatureView) {
            SignatureView v = (SignatureView) origElementView;
            v.setLayoutParams(origElementView.getWidth() + px, origElementView.getHeight() + py);
            strWidth = (int)v.getStrokeWidth();

        } else if (origElementView instanceof SignatureImageView) {
            SignatureImageView siv = (SignatureImageView) origElementView;
            siv.setLayoutParams(origElementView.getWidth() + px, origElementView.getHeight() + py);
        }

        elementView.setLayoutParams(new RelativeLayout.LayoutParams(elementView.getWidth() + px, elementView.getHeight() + py));

        elementView.setY(elementView.getY() - py);

        RectF newRect = new RectF((int) elementView.getX(), (int) elementView.getY(), (int) (elementView.getX() +
                origElementView.getWidth()), (int) (elementView.getY() + origElementView.getHeight()));
        mPage.updateElement(element, mapRectToPDFCoordinates(newRect), null, 0, 0, mapLengthToPDFCoordinates(strWidth), 0);
        element.isDirty = true;

        setMenuPosition(elementView, mElementPropMenu);
    }

    private void onSingleTap(float x, float y) {

        // A focused non-text element is only unfocused; an empty focused text element is removed
        // instead of placing a new element at the press point.
        if (mLastFocusedElementViewer != null) {
            if (mLastFocusedElementViewer.getElementView() instanceof FASAutoCompleteTextView) {
                if (((FASAutoCompleteTextView) mLastFocusedElementViewer.getElementView()).getText().length() == 0) {
                    mLastFocusedElementViewer.removeElement();
                } else {
                    // A non-empty focused text field does not block a new element: detection
                    // starts at the tap.
                    createTextElement (x, y, true, false);
                }
            } else {
                removeFocus();
            }
        } else if (mElementCreationMenu != null && mElementCreationMenu.getVisibility() == View.VISIBLE) {
            hideElementCreationMenu ();
        } else {
            createTextElement (x, y, true, false);
        }
    }

    /**
     * Removes an empty focused text element or clears focus, as a single tap would, then always
     * opens the long-press menu.
     */
    private void onLongTap(float x, float y) {

        if (mLastFocusedElementViewer != null) {

            if (mLastFocusedElementViewer.getElementView() instanceof FASAutoCompleteTextView && ((FASAutoCompleteTextView) mLastFocusedElementViewer.getElementView()).getText().length() == 0) {
                mLastFocusedElementViewer.removeElement();
            } else {
            	removeFocus();
            }
        }

        showElementCreationMenuOnLongPress(x, y);
    }

    /**
     * Starts the first OpenCV pass in a region centered on the point or starting at it, clamped at
     * 0 and recorded in mLeft and mTop; the callback decides the element type.
     */
    private void createTextElement (float x, float y, boolean isCentered, boolean isLongPress) {

        FASRect rectOp = null;

        if (isCentered) {
            rectOp = rectFromPointCenter (new Point(x, y));
        } else {
            rectOp = rectFromPointEdge (new Point (x, y));
        }

        if (rectOp.getOriginX() < 0) {
            rectOp.setOriginX (0.0);
        }
        if (rectOp.getOriginY() < 0) {
            rectOp.setOriginY (0.0);
        }

        mLeft = (float) rectOp.getOriginX();
        mTop  = (float) rectOp.getOriginY();

        mOpenCVFactoryTask = new FASOpenCVFactoryTask(this, isCentered, isLongPress, 1);

        RectF imageContentRect = getImageContentRect();
        Bitmap image = getImageShown();

        if (image != null) {
            mOpenCvInUse = true;
            mOpenCVFactoryTask.setImageParameters(image, (int) (rectOp.getOriginX() - imageContentRect.left), (int) (rectOp.getOriginY() - imageContentRect.top), (int) Math.abs (rectOp.getWidth()), (int) Math.abs (rectOp.getHeight()), getDocumentViewer ().isLastActionTick(), true);
            mOpenCVFactoryTask.execute();
        }
    }

    public FASElementViewer getLastFocusedElementViewer() { return mLastFocusedElementViewer; }

    public void setElementAlreadyPresentOnTap (boolean flag) {

        mElementAlreadyPresentOnTap = flag;
    }

    /**
     * Maps the event into unscaled page-view coordinates. Taps too close to an edge to fit a
     * minimum text box, or taps while OpenCV is busy, only close menus and focus, and an open
     * signature menu swallows the tap.
     */
    private void onTap(MotionEvent e, boolean isLongPress) {

        getDocumentViewer().hideTrainingViewIfVisible();
        float x = (e.getX() + mScrollView.getScrollX()) / mScaleFactor;
        float y = (e.getY() + mScrollView.getScrollY()) / mScaleFactor;

        RectF minTextBoxRect = new RectF(x, y, x + getResources().getDimension(R.dimen.element_min_width) + getResources().getDimension(R.dimen.element_horizontal_padding) * 2, y + getResources().getDimension(R.dimen.element_min_width) + getResources().getDimension(R.dimen.element_vertical_padding) * 2);
        if (!getImageContentRect().contains(minTextBoxRect) || mOpenCvInUse) {

            if (FASSignatureUtils.isSignatureMenuOpen()) {
                FASSignatureUtils.dismissSignatureMenu();
            }

            removeFocus();
            return;
        }

        mTouchX = x;
        mTouchY = y;

        if (FASSignatureUtils.isSignatureMenuOpen()) {
            FASSignatureUtils.dismissSignatureMenu();
            return;
        }

        if (isLongPress) {
            onLongTap(mTouchX, mTouchY);
        } else {
            onSingleTap(mTouchX, mTouchY);
        }
    }

    public void resetScale() {

        mScaleGestureListener.resetScale();
    }

    /**
     * Pivots at the page view's top-left so scaling grows right and down, and scale() compensates
     * by scrolling. Menus are hidden during the pinch and restored in scaleEnd.
     */
    private boolean scaleBegin(float x, float y) {

        mPageView.setPivotX(0);
        mPageView.setPivotY(0);
        mFocus.set(x + mScrollView.getScrollX(), y + mScrollView.getScrollY());
        mScroll.set(mScrollView.getScrollX(), mScrollView.getScrollY());
        mStartScaleFactor = mScaleFactor;

        if (mLastFocusedElementViewer != null) {
            if (mElementPropMenu != null) {
                mElementPropMenu.setVisibility(GONE);
            } else  if (mElementCreationMenu != null) {
                mElementCreationMenu.setVisibility(GONE);
            }
            mLastFocusedElementViewer.hideBorder();
        } else if (mElementCreationMenu != null) {
            mElementCreationMenu.setVisibility(GONE);
        }

        return true;
    }

    /**
     * Multiplies the zoom, clamps it to 1..3, and scrolls so the content under the pinch focus
     * stays there: scroll = focus x (zoom / start zoom - 1) + start scroll. E.g. focus 300, start
     * scroll 0 and zoom going from 1 to 2 scroll to 300.
     */
    private boolean scale(float scaleFactor) {

        scaleFactor = scaleFactor / 10000.0f * 10000.0f;
        mScaleFactor *= scaleFactor;
        mScaleFactor = mScaleFactor / 10000.0f * 10000.0f;
        mScaleFactor = Math.max(1, Math.min(mScaleFactor, MAX_SCALE_FACTOR));
        // Maximum scroll is the extra size the zoom adds; e.g. width 700 at zoom 2 allows 700.
        mMaxScrollX = Math.round(mScrollView.getWidth() * (mScaleFactor - 1));
        mMaxScrollY = Math.round(mScrollView.getHeight() * (mScaleFactor - 1));

        int scrollX = Math.round(mFocus.x * (mScaleFactor / mStartScaleFactor - 1) + mScroll.x);
        int scrollY = Math.round(mFocus.y * (mScaleFactor / mStartScaleFactor - 1) + mScroll.y);
        scrollX = Math.max(0, Math.min(scrollX, getMaxScrollX()));
        scrollY = Math.max(0, Math.min(scrollY, getMaxScrollY()));

        mPageView.setScaleX(mScaleFactor);
        mPageView.setScaleY(mScaleFactor);
        mScrollView.scrollTo(scrollX, scrollY);

        invalidate();

        return true;
    }

    /**
     * Records the time for the gesture guard, re-renders the bitmap at the new zoom, and reopens
     * whichever menu was hidden so it is placed for the new zoom.
     */
    private void scaleEnd() {

        mLastZoomTime = SystemClock.elapsedRealtime();
        updateImageFoScale();
        if (mLastFocusedElementViewer != null) {
            if (mElementPropMenu != null) {
                showElementPropMenu(mLastFocusedElementViewer);
            } else if (mElementCreationMenu != null) {
                showElementCreationMenu(mLastFocusedElementViewer);
            }
        }
    }

    /**
     * On the first tap on phones it zooms in once from 1 by 1.15 x 1.3 x 1.45, about 2.17, through
     * the same begin, scale and end steps a pinch uses.
     */
    public void manualScale(float x, float y) {
        if (mScaleFactor == 1.0f && getDocumentViewer().isFirstTap() && !SignatureUtils.isTablet(getDocumentViewer())) {
            getDocumentViewer().setFirstTap(false);
            scaleBegin(x, y);
            scale(1.15f);
            scale(1.3f);
            scale(1.45f);
            scaleEnd();
        }
    }

    /**
     * Called by the framework while drawing; it advances a running fling and applies its clamped
     * position.
     */
    @Override
    public void computeScroll() {

        if (!mScroller.isFinished()) {

            mScroller.computeScrollOffset();
            applyScroll(mScroller.getCurrX(), mScroller.getCurrY());
        }
    }

    /**
     * While the keyboard is up the page may scroll an extra keyboard height, so elements at the
     * bottom can be raised above it.
     */
    private int getMaxScrollY() {

        int maxScrollY = mMaxScrollY;
        if (mKeyboardShown) {
            maxScrollY += mKeyboardHeight;
        }
        return maxScrollY;
    }

    private int getMaxScrollX() {

        return mMaxScrollX;
    }

    private void applyScroll(int scrollX, int scrollY) {

        scrollX = Math.max(0, Math.min(scrollX, getMaxScrollX()));
        scrollY = Math.max(0, Math.min(scrollY, getMaxScrollY()));
        mScrollView.scrollTo(scrollX, scrollY);
    }

    /**
     * Scrollbar ranges and offsets follow the zoomed content size and the inner scroll view's
     * offset.
     */
    @Override
    protected int computeHorizontalScrollRange() {

        return Math.round(mScrollView.getWidth() * mScaleFactor) - 1;
    }

    @Override
    protected int computeVerticalScrollRange() {

        return Math.round(mScrollView.getHeight() * mScaleFactor) - 1;
    }

    @Override
    protected int computeHorizontalScrollOffset() {

        return mScrollView.getScrollX();
    }

    @Override
    protected int computeVerticalScrollOffset() {

        return mScrollView.getScrollY();
    }


    /**
     * Handles taps, long presses, flings and panning; scrolling moves the inner scroll view, not
     * this frame.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            // A new finger down stops any fling. Returning true is what makes GestureDetector
            // report the later events of the gesture.
            mScroller.forceFinished(true);
            ViewCompat.postInvalidateOnAnimation(FASPageViewer.this);

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {

            if (e2.getPointerCount() > 1) {
                return false;
            }

            if (SystemClock.elapsedRealtime() - mLastZoomTime < ALLOW_GESTURE_AFTER_ZOOM_MILLIS) {
                return false;
            }

            mScroller.abortAnimation();
            // Velocities are negated, because moving the finger right scrolls left, and doubled;
            // the bounds come from the current maximum scroll.
            mScroller.fling(mScrollView.getScrollX(), mScrollView.getScrollY(), (int) -velX * 2, (int) -velY * 2, 0, getMaxScrollX(), 0, getMaxScrollY());
            ViewCompat.postInvalidateOnAnimation(FASPageViewer.this);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float disX, float disY) {

            if (mIsInterceptedScrolling && mIsFirstScrollAfterIntercept) {
                mIsFirstScrollAfterIntercept = false;
                return false;
            }

            if (e2.getPointerCount() > 1) {
                return false;
            }

            if (SystemClock.elapsedRealtime() - mLastZoomTime < ALLOW_GESTURE_AFTER_ZOOM_MILLIS) {
                return false;
            }

            applyScroll(mScrollView.getScrollX() + Math.round(disX), mScrollView.getScrollY() + Math.round(disY));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            super.onLongPress(e);
            onTap(e, true);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            super.onSingleTapUp(e);
            // Cleared before each tap, so only detection on this tap can set it.
            mElementAlreadyPresentOnTap = false;
            onTap(e, false);

            return true;
        }
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return scaleBegin(detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            return scale(detector.getScaleFactor());
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            scaleEnd();
        }

        /**
         * Returns to zoom 1 and scroll 0,0, then re-renders at scale 1 if the bitmap was rendered
         * zoomed.
         */
        public void resetScale() {
            mFocus = new PointF(0, 0);
            mScroll = new PointF(0, 0);
            mStartScaleFactor = 1;
            mScaleFactor = 1;
            mMaxScrollX = 0;
            mMaxScrollY = 0;
            mPageView.setScaleX(mScaleFactor);
            mPageView.setScaleY(mScaleFactor);
            mScrollView.scrollTo(0, 0);
            updateImageFoScale();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * The context must be the FASDocumentViewer; any other context makes this cast throw
     * ClassCastException.
     */
    public FASDocumentViewer getDocumentViewer() {
        return (FASDocumentViewer) mContext;
    }

    /**
     * Snapshots the element into an ARGB bitmap and adds it, translucent, to the page view so that
     * it zooms with the page.
     */
    private void initDragShadow(View origElementView) {

        if (mDragShadowView != null) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(origElementView.getWidth(), origElementView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        origElementView.draw(canvas);

        mDragShadowView = new ImageView(mContext);
        mDragShadowView.setImageBitmap(bitmap);
        mDragShadowView.setImageAlpha(DRAG_SHADOW_OPACITY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(origElementView.getWidth(), origElementView.getHeight());

        mDragShadowView.setLayoutParams(params);
        mPageView.addView(mDragShadowView);
    }

    /**
     * Snapshots the whole page view and the element. The magnifier grows by half the extra zoom,
     * so zoom 2 gives 1.5 times the base size. On OutOfMemoryError the magnifier is dropped and
     * the drag continues with only the shadow.
     */
    private void initMagnifier(View origElementView, float magnifierScale) {

        if (mMagnifierView != null) {
            return;
        }

        try {

            Bitmap pageSnapshot = Bitmap.createBitmap(mPageView.getWidth(), mPageView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pageSnapshot);
            mPageView.draw(canvas);

            Bitmap elementSnapshot = Bitmap.createBitmap(origElementView.getWidth(), origElementView.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(elementSnapshot);
            origElementView.draw(canvas);

            float scale = 1.0f + (mScaleFactor - 1.0f) / 2;

            mMagnifierSize = new Size((int) (getResources().getDimension(R.dimen.magnifier_width) * scale), (int) (getResources().getDimension(R.dimen.magnifier_height) * scale));
            mMagnifierView = new FASMagnifierView(getContext(), mScrollView, pageSnapshot, new Size(mPageView.getWidth(), mPageView.getHeight()), elementSnapshot, new Size(origElementView.getWidth(), origElementView.getHeight()), mMagnifierSize);
            mMagnifierView.setScale(mScaleFactor, magnifierScale);
            mMagnifierView.setVisibility(View.VISIBLE);

        } catch (OutOfMemoryError e) {

            releaseMagnifier();
        }
    }

    private void updateMagnifier(float xPos, float yPos, float xShift, float yShift) {

        if (mMagnifierView != null) {

            mMagnifierView.setPosition(xPos, yPos, xShift, yShift);
        }
    }

    private void updateDragShadow(float xPos, float yPos, float xShift, float yShift) {

        if (mDragShadowView != null) {
            mDragShadowView.setX(xPos - xShift);
            mDragShadowView.setY(yPos - yShift);
        }
    }

    private void releaseMagnifier() {

        if (mMagnifierView != null) {
            mMagnifierView.setVisibility(View.GONE);
            mScrollView.removeView(mMagnifierView);
            mMagnifierView = null;
        }
    }

    private void releaseDragShadow() {

        if (mDragShadowView != null) {

            mDragShadowView.setVisibility(View.GONE);
            mPageView.removeView(mDragShadowView);
            mDragShadowView = null;
        }
    }

    /**
     * View to PDF subtracts the content origin, then scales by page size over content size; PDF to
     * view does the inverse in reverse order. E.g. a 700-wide content rect at left 0 over a
     * 600-wide page maps view x 350 to 300.
     */
    private void computeCoordinateConversionMatrices() {

        SizeF size = mPage.getPageSize();
        RectF rect = getImageContentRect();
        mToPDFCoordinatesMatrix = new Matrix();
        mToPDFCoordinatesMatrix.postTranslate(0 - rect.left, 0 - rect.top);
        mToPDFCoordinatesMatrix.postScale(size.getWidth() / rect.width(), size.getHeight() / rect.height());
        mToViewCoordinatesMatrix = new Matrix();
        mToViewCoordinatesMatrix.postScale(rect.width() / size.getWidth(), rect.height() / size.getHeight());
        mToViewCoordinatesMatrix.postTranslate(rect.left, rect.top);
    }

    public Matrix getToPDFCoordinatesMatrix() {

        return mToPDFCoordinatesMatrix;
    }

    public Matrix getToViewCoordinatesMatrix() {

        return mToViewCoordinatesMatrix;
    }

    /**
     * Maps in place and returns the same object, so callers pass a copy when the original must be
     * kept.
     */
    public RectF mapRectToPDFCoordinates(RectF rect) {

        mToPDFCoordinatesMatrix.mapRect(rect);

        return rect;
    }

    public RectF mapRectToViewCoordinates(RectF rect) {

        mToViewCoordinatesMatrix.mapRect(rect);

        return rect;
    }

    public void mapPointsToPDFCoordinates(float[] point) {

        mToPDFCoordinatesMatrix.mapPoints(point);
    }

    public void mapPointsToViewCoordinates(float[] point) {

        mToViewCoordinatesMatrix.mapPoints(point);
    }

    /**
     * Matrix.mapRadius scales a single length. With different x and y scales it yields a value
     * between the two, so lengths are exact only when the scaling is uniform.
     */
    public float mapLengthToPDFCoordinates(float length) {

        return mToPDFCoordinatesMatrix.mapRadius(length);
    }

    public float mapLengthToViewCoordinates(float length) {

        return mToViewCoordinatesMatrix.mapRadius(length);
    }

    /**
     * Accepts a zoom re-render only if the zoom has not changed since it started, and recycles it
     * otherwise. A request queued meanwhile then starts a render for the current zoom.
     */
    private FASRenderPageAsyncTask.OnPostExecuteListener mRenderPageTaskOnPostExecuteListener = new FASRenderPageAsyncTask.OnPostExecuteListener() {

        @Override
        public void onPostExecute(FASRenderPageAsyncTask task, Bitmap bitmap) {
            if (bitmap != null && mScaleFactor == task.getScale()) {
                setImageBitmap(bitmap);
                mBitmapScale = mScaleFactor;
            } else if (bitmap != null) {
                bitmap.recycle();
            }

            if (mRenderPageTaskPending) {

                mRenderPageTask = null;
                mRenderPageTaskPending = false;

                updateImageFoScale();
            }
        }
    };

    /**
     * Cancels an outdated re-render. If that render is already running it is allowed to finish,
     * and the new render is queued through mRenderPageTaskPending.
     */
    private synchronized void updateImageFoScale() {

        if (mScaleFactor == mBitmapScale) {
            return;
        }

        if (mRenderPageTask != null) {
            mRenderPageTask.cancel(false);
            if (mRenderPageTask.getStatus() == AsyncTask.Status.RUNNING) {
                mRenderPageTaskPending = true;
                return;
            }
        }

        mRenderPageTask = new FASRenderPageAsyncTask(mContext, mPage, new SizeF(mImageView.getWidth(), mImageView.getHeight()), mScaleFactor, false, false, mRenderPageTaskOnPostExecuteListener);
        mRenderPageTask.execute();
    }

    public void setSuggestionsTarget(FASAutoCompleteTextView target) {
        mSuggestionsBarView.setSuggestionsTarget (target);
    }

    public void setResizeInOperation (boolean resizeInOperation) {
        mResizeInOperation = resizeInOperation;
    }

    public boolean getResizeInOperation() {
        return mResizeInOperation;
    }

    /**
     * Divides by 1.00 to 1.04, one step per band of 50; e.g. 120 gives 120 / 1.02, about 117.6.
     */
    private float adjustLetterSpacing(float fontsize) {
        float adjustedFontSize = fontsize < 50.0f ? fontsize / 1.0f : fontsize < 100.0f ? fontsize / 1.01f : fontsize < 150.0f ? fontsize / 1.02f
                : fontsize < 200 ? fontsize / 1.03f : fontsize / 1.04f;
        return adjustedFontSize;
    }
}
