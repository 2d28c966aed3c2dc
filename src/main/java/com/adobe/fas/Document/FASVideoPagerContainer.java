/*
 * Wraps a ViewPager of pages built by FASVideoPagerAdapter and drives their videos. Touches
 * anywhere in this layout are moved onto the pager's centre, and a release that does not turn the
 * page steps one page. Page callbacks pause, rewind, hide or start each page's VideoView by
 * walking the adapter's fixed child layout. The static actionUp and stopVideoPlay flags are shared
 * with the adapter's listeners so that a touch does not start playback during a gesture. The pager
 * must be the first inflated child, and its scroller is swapped for one with a fixed 700 ms
 * duration.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * This container handles:
 * Tell the ViewPager it needs to be redrawn (while the pager is scrolling) so we can see what the video is doing
 * Delaying the video start a bit just to let the animation play out
 * We also set the clip to false so the prev/next views can be previewed
 */
public class FASVideoPagerContainer extends FrameLayout implements
		ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	/**
	 * True while the pager is dragging or settling; each scroll callback then invalidates this
	 * layout so the unclipped neighbour pages are redrawn.
	 */
	boolean mNeedsRedraw = false;
	/**
	 * Last selected position, used as a child index of the pager when pausing and restarting
	 * video.
	 */
	private int scrolledPosition = 0;

	private int mPageScrolledPosition = -1;

	/**
	 * Static, like the flags below, so every instance shares it; a selection sets it and the next
	 * scroll callback clears it, so that callback does not pause the newly selected page.
	 */
	private static boolean mPageSelected;
	private Point mCenter = new Point();
	private Point mInitialTouch = new Point();
	/**
	 * Set to 1 on each release and cleared by the adapter's listeners when they see it;
	 * stopVideoPlay stays true from the press until the release has been passed to the pager.
	 */
	public static int actionUp = 0;
	public static boolean stopVideoPlay = false;

	public FASVideoPagerContainer(final Context context) {
		super(context);
		init();
	}

	public FASVideoPagerContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FASVideoPagerContainer(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Disable clipping of children so non-selected pages are visible
		setClipChildren(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			// A failed cast or a null child ends in the IllegalStateException below; failures
			// inside changePagerScroller are swallowed there and never reach it.
			mPager = (ViewPager) getChildAt(0);
			mPager.setOnPageChangeListener(this);
			changePagerScroller();
		} catch (Exception ex) {
			throw new IllegalStateException(
					"The root child of PagerContainer must be a ViewPager");
		}
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// Centre point that every touch is moved onto.
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}

	public boolean onTouchEvent(final MotionEvent ev) {
		try {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					stopVideoPlay = true;
					mInitialTouch.x = (int) ev.getX();
					mInitialTouch.y = (int) ev.getY();
					// Each event is shifted by the same offset, centre minus press point, so the
					// pager sees the gesture begin at its centre while relative motion is kept:
					// with centre x 500 and a press at 800, a move to 700 arrives at 400.
					ev.offsetLocation(mCenter.x - mInitialTouch.x,
							mCenter.y - mInitialTouch.y);
					break;
				}

                case MotionEvent.ACTION_UP: {
                    // Set before dispatch so that a page listener receiving this release clears it
                    // and skips starting the video.
                    actionUp = 1;
                    ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
                    int itemBeforeUp = mPager.getCurrentItem();
                    mPager.dispatchTouchEvent(ev);
                    stopVideoPlay = false;
                    // A page change from the drag ends handling here; returning also skips the
                    // dispatch at the end of the method, which has already happened above.
                    if (mPager.getCurrentItem() != itemBeforeUp) {
                        return true;
                    }
                    // If the pager did not change page on release, direction depends only on
                    // where the gesture began. A touch that started
                    // right of center goes to the next page, otherwise to the previous one. This
                    // also applies to plain taps.
                    if (mCenter.x < mInitialTouch.x) {
                        MoveNext();
                    } else {
                        MovePrevious();
                    }
                    return true;
                }
				// Cancel falls through to the default shift, so every event after the press uses
				// the same offset.
				case MotionEvent.ACTION_CANCEL:

                default: {
                    ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
                    break;
                }
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Also reached after an exception, so the event is still passed on.
		return mPager.dispatchTouchEvent(ev);
	}

	public void onPageScrolled(final int position, final float positionOffset,
			final int positionOffsetPixels) {

		// When the pager starts moving away from a settled page, that page's video is paused and
		// rewound, found through pager child, FrameLayout child 0, LinearLayout child 1, VideoView
		// child 0.
		if (!mPageSelected && positionOffsetPixels != 0) {
			try {

				LinearLayout tempFrameLayout = (LinearLayout) ((FrameLayout) mPager
						.getChildAt(scrolledPosition)).getChildAt(0);
				int index = 1;
				if (tempFrameLayout.getChildAt(index) != null) {
					if ((((LinearLayout) tempFrameLayout.getChildAt(index))
							.getChildAt(0)) != null) {
						((VideoView) ((LinearLayout) tempFrameLayout
								.getChildAt(index)).getChildAt(0)).pause();
						((VideoView) ((LinearLayout) tempFrameLayout
								.getChildAt(index)).getChildAt(0)).seekTo(0);

					}
				}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}

		mPageSelected = false;
		if (mNeedsRedraw)
			invalidate();
	}

	public void onPageSelected(final int position) {
		scrolledPosition = position;
		mPageSelected = true;
		mPageScrolledPosition = -1;
		try {
			// The selected child loses its overlay and has its video enabled, shown and started
			// after a second; every other child shows its overlay on top and has its video
			// rewound, hidden and disabled. bringToFront moves the overlay to the end of its
			// FrameLayout, where it already sits at index 1, so later lookups by index still find
			// it.
			for (int pos = 0; pos < mPager.getChildCount(); pos++) {
				LinearLayout tempFrameLayout = (LinearLayout) ((FrameLayout) mPager
						.getChildAt(pos)).getChildAt(0);
				int index = 1;
				if (position == pos) {
					((FrameLayout) mPager.getChildAt(pos)).getChildAt(1).setVisibility(
							View.INVISIBLE);
					((VideoView) ((LinearLayout) tempFrameLayout.getChildAt(index))
							.getChildAt(0)).setEnabled(true);
					((VideoView) ((LinearLayout) tempFrameLayout.getChildAt(index))
							.getChildAt(0)).setVisibility(View.VISIBLE);

					startVideo(((VideoView) ((LinearLayout) tempFrameLayout
							.getChildAt(index)).getChildAt(0)));
				} else {
					((FrameLayout) mPager.getChildAt(pos)).getChildAt(1).setVisibility(
							View.VISIBLE);
					((FrameLayout) mPager.getChildAt(pos)).getChildAt(1).requestFocus();
					((FrameLayout) mPager.getChildAt(pos)).getChildAt(1).bringToFront();
			
					((VideoView) ((LinearLayout) tempFrameLayout.getChildAt(index))
							.getChildAt(0)).seekTo(0);
					((LinearLayout) tempFrameLayout.getChildAt(index)).getChildAt(0)
							.setVisibility(View.INVISIBLE);
					((LinearLayout) tempFrameLayout.getChildAt(index)).getChildAt(0)
							.setEnabled(false);
				}
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	 /**
	  * Same 1000 ms delayed start as the adapter's startVideo.
	  */
	 public void startVideo(final VideoView videoPlayer)
	 {
		 new Handler().postDelayed(new Runnable() {
			 public void run() {
				 videoPlayer.start();
			 }
		 }, 1000);
	 }
	public void onPageScrollStateChanged(final int state) {
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);

		// A start is also posted each time scrolling comes to rest, including after a drag that
		// springs back to the same page.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			try {
				
				if (scrolledPosition != -1) {
					startVideo((VideoView) ((LinearLayout) ((LinearLayout) (((FrameLayout) mPager
							.getChildAt(scrolledPosition)).getChildAt(0))).getChildAt(1))
							.getChildAt(0));

				}
			}
			
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void MoveNext() {
		// ViewPager clamps the index to its item range, so on the last page this stays put;
		// MovePrevious does the same on the first page.
		mPager.setCurrentItem(mPager.getCurrentItem() + 1);
	}

	public void MovePrevious() {
		mPager.setCurrentItem(mPager.getCurrentItem() - 1);
	}

	private void changePagerScroller() {

		try {
			Field scrollerField;
			// Replaces ViewPager's private mScroller by reflection; if the field is missing or
			// cannot be set, the exception is swallowed and the default scroller stays.
			scrollerField = (ViewPager.class.getDeclaredField("mScroller"));
			scrollerField.setAccessible(true);
			ViewPagerScroller scrollerNew = new ViewPagerScroller(getViewPager()
					.getContext());
			scrollerField.set(getViewPager(), scrollerNew);
		} catch (Exception e) {
		}
	}

	/**
	 * Ignores any requested duration, so every animated scroll the pager starts through this
	 * scroller takes 700 ms.
	 */
	public  class ViewPagerScroller extends Scroller {
		private int mScrollDuration = 700;

		public ViewPagerScroller(Context context) {
			super(context);
		}

		public ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}

		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}
	}

	private boolean slideOnTap() {
		return true;
	}
}
