/*
 * Shows a magnified, oval-clipped copy of a page with a dragged object drawn on it, and attaches
 * itself to the given parent as soon as it is built. The constructor inflates a layout holding a
 * background image and the drag object, sizes this view to the page, and stacks an overlay
 * drawable above the content. setPosition reads the factors last stored by setScale (defaults 1.0
 * and 1.5). It places this view above the touch point in parent coordinates. It then scrolls the
 * content so the magnified touch point sits in the middle of the oval, and moves the overlay by
 * the same amount so it stays over the visible oval.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adobe.fas.R;
import com.adobe.fas.Util.FASCircleView;

public class FASMagnifierView extends FrameLayout
{
    private FrameLayout mPageView = null;
    private ImageView mDragObject = null;
    private FASCircleView mCircleView = null;
    /**
     * Page-to-screen scale: used on its own to place this view in the parent, and multiplied by
     * mMagnifierScale to find the scroll offset.
     */
    private float mScaleFactor = 1.0f;
    /**
     * Size of the oval window; half of each dimension centres the window on a point, using integer
     * division.
     */
    private int mClipWidth = 0;
    private int mClipHeight = 0;
    private float mMagnifierScale = 1.5f;
    private ImageView mForegroundOverlay = null;

    public FASMagnifierView(Context ctx, ViewGroup parent, Bitmap bitmap, Size pageSize, Bitmap dragObject, Size dragSize, Size clipSize)
    {
        super(ctx);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPageView = (FrameLayout) inflater.inflate(R.layout.fas_magnifier_layout, null);
        mDragObject = mPageView.findViewById(R.id.dragObject);

        // Initial view config
        ImageView background = mPageView.findViewById(R.id.background);
        setAlpha(1.0f);
        setBackgroundColor(Color.WHITE);
        background.setImageBitmap(bitmap);
        mDragObject.setImageBitmap(dragObject);

        // Must run before the overlay's LayoutParams are built below, because it sets the clip
        // size they read; otherwise the overlay would be 0 by 0.
        setSize(pageSize.getWidth(), pageSize.getHeight(), clipSize.getWidth(), clipSize.getHeight());
        setDragObjectSize(dragSize.getWidth(), dragSize.getHeight());

        mForegroundOverlay = new ImageView(ctx);
        mForegroundOverlay.setImageDrawable(getResources().getDrawable(R.drawable.magnifier));

        LayoutParams params = new LayoutParams(mClipWidth, mClipHeight);
        mForegroundOverlay.setLayoutParams(params);

        // Hierarchy
        addView(mPageView);
        addView(mForegroundOverlay);
        // Added last, so the view joins the parent with its size, clip and children already in
        // place.
        parent.addView(this);
    }

    public void setScale(float scale, float magnifierScale)
    {
        // With the pivot at the top-left, a page point (x, y) lands at (x*s, y*s) inside
        // mPageView, which is exactly what the scroll calculation in setDragPosition assumes.
        mPageView.setPivotX(0.0f);
        mPageView.setPivotY(0.0f);
        mPageView.setScaleX(scale * magnifierScale);
        mPageView.setScaleY(scale * magnifierScale);

        mScaleFactor = scale;
        mMagnifierScale = magnifierScale;
    }

    public void setPosition(float x, float y, float ox, float oy)
    {
        // Example: scale 2, x 100 and clip 200x200 give X = 200 - 100 = 100, centring the window
        // over the touch. Y lifts it by the clip height plus half the scaled drag-object height,
        // so it sits above the finger.
        this.setX(mScaleFactor * x - (mClipWidth / 2));
        this.setY(mScaleFactor * y - mClipHeight - ((mDragObject.getHeight() * mScaleFactor) / 2.0f));

        setDragPosition(x, y, ox, oy);
    }

    private void setDragPosition(float x, float y, float ox, float oy)
    {
        // Example: scale 2, magnifier 1.5, x 100 and clip width 200 scroll to 300 - 100 = 200,
        // putting the magnified point in the middle of the window. It is rounded because scrollTo
        // takes ints.
        scrollTo(Math.round(mScaleFactor * x * mMagnifierScale - (mClipWidth / 2)), Math.round(mScaleFactor * y * mMagnifierScale - (mClipHeight / 2)));
        // The drag object is placed in unscaled page coordinates, shifted by the grab offset (ox,
        // oy); mPageView's scale then magnifies it with the page.
        mDragObject.setX(x - ox);
        mDragObject.setY(y - oy);

        // The overlay is also a child of this scrolled view, so giving it the same offset as the
        // scroll keeps it over the window's top-left, within rounding.
        mForegroundOverlay.setX((x * mScaleFactor * mMagnifierScale) - (mClipWidth / 2));
        mForegroundOverlay.setY((y * mScaleFactor * mMagnifierScale) - (mClipHeight / 2));
    }

    private void setSize(final int width, final int height, final int clipWidth, final int clipHeight)
    {
        LayoutParams params = new FrameLayout.LayoutParams(width, height);
        setLayoutParams(params);

        mClipWidth = clipWidth;
        mClipHeight = clipHeight;

        // The oval is sized to the clip, not the page-sized view, and outlines ignore scrolling,
        // so only that oval at the view's top-left is ever visible.
        setOutlineProvider(new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                outline.setOval(0, 0, clipWidth, clipHeight);
            }
        });
        setClipToOutline(true);
    }

    private void setDragObjectSize(int w, int h)
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        mDragObject.setLayoutParams(params);
    }
}
