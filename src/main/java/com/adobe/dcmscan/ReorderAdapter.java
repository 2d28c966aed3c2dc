/*
 * Shows each page of a ReorderDataProvider as a numbered thumbnail cell in a RecyclerView, and
 * keeps those thumbnails current while pages are still being processed. Binding a cell shows the
 * cached bitmap when the item holds a final image. Otherwise it shows a placeholder and a progress
 * bar, then asks the Page for a processed bitmap, an interim one, or both, and the callbacks scale
 * the result and store it back on the item. A local edge-detection broadcast clears a page's
 * cached bitmap and rebinds it, and recycling a cell cancels its page's tasks and drops its
 * bitmap. cleanup() must be called to unregister that receiver.
 */
package com.adobe.dcmscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.AsyncTaskEx;
import com.adobe.dcmscan.util.Helper;

public class ReorderAdapter extends RecyclerView.Adapter<ReorderAdapter.MyViewHolder> {
    private static final String LOG_TAG = ReorderAdapter.class.getName();
    private static final String TAG = "MyDraggableItemAdapter";

    /**
     * Holds the views of one grid cell. mContainer receives the long-press listener, and
     * ReorderFragment's drag callbacks recolor mImageBorder.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout mContainer;
        public FrameLayout mImageBorder;
        public ImageView mImageView;
        public TextView mPageNumber;
        public ProgressBar mProgressBar;

        public MyViewHolder(View v) {
            super(v);

            mContainer = v.findViewById(R.id.container);
            mImageBorder = v.findViewById(R.id.border);
            mImageView = v.findViewById(R.id.reorderThumbnail);
            mPageNumber = v.findViewById(R.id.pageNumber);
            mProgressBar = v.findViewById(R.id.image_review_progressBar);
        }
    }

    private ReorderDataProvider mProvider;
    /**
     * Set once the provider reports a real move. ReorderFragment saves it in instance state and
     * restores it, so it survives recreation, and only setItemMoved resets it.
     */
    private boolean mItemMoved = false;
    private BroadcastReceiver mEdgeDetectedForPreviewReceiver = null;
    private Context mContext;
    /**
     * Pixel width of one grid column, used as the bounding square when thumbnails are scaled.
     */
    private int mReorderItemContainerWidth;

    public ReorderAdapter(Context context, ReorderDataProvider provider, int reorderItemContainerWidth) {
        mProvider = provider;
        mContext = context;
        mReorderItemContainerWidth = reorderItemContainerWidth;

        mEdgeDetectedForPreviewReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Only the first item whose page identifier equals the extra (-1 when the extra is
                // absent) is affected. Clearing its bitmap also clears its final flag, so the
                // rebind from notifyItemChanged requests a fresh thumbnail instead of reusing the
                // cached one.
                if (null != mProvider) {
                    int pageId = intent.getIntExtra(Page.Companion.getEDGE_DETECTED_PAGE_ID(), -1);
                    int numItems = mProvider.getCount();
                    for (int i = 0; i < numItems; i++) {
                        ReorderDataProvider.ConcreteData item = mProvider.getItem(i);
                        Page page =  item.getPage();
                        if (page != null && page.getIdentifier() == pageId) {
                            item.setBitmap(null, false);
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        };

        // The receiver stays registered until cleanup() is called.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mEdgeDetectedForPreviewReceiver,
                new IntentFilter(Page.Companion.getEDGE_DETECTED_FOR_PREVIEW()));

        // Item ids come from getItemId()
        this.setHasStableIds(true);
    }

    public boolean isItemMoved() { return mItemMoved; }

    public void setItemMoved(boolean val) { mItemMoved = val; }

    /**
     * Only a move the provider actually performed, meaning the two positions differ, marks the
     * list as changed. Notifying the RecyclerView is left to the caller.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (mProvider != null && mProvider.moveItem(fromPosition, toPosition)) {
            mItemMoved = true;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the provider's creation-order ids, which travel with an item when it moves, so
        // they stay stable across drags. A position outside the provider's range makes getItem
        // throw.
        if (null != mProvider) {
            return mProvider.getItem(position).getId();
        }
        else {
            return RecyclerView.NO_ID;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reorder_list_grid_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int position) {
        ReorderDataProvider.ConcreteData item = null;
        if (null != mProvider) {
            item = mProvider.getItem(position);
        }
        if (item != null) {
            item.getPage().prioritizeTasks();
            // A final image is shown as cached, with no progress bar and no new request.
            if (item.isFinalImage()) {
                viewHolder.mProgressBar.setVisibility(View.GONE);
                viewHolder.mPageNumber.setVisibility(View.VISIBLE);
                viewHolder.mImageView.setImageBitmap(item.getBitmap());
            }
            else {
                viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                viewHolder.mPageNumber.setVisibility(View.VISIBLE);
                viewHolder.mImageView.setImageBitmap(null);
                // These are the last bitmap size stored on the item. They stay 0 until a bitmap
                // has been set once and are kept when the bitmap is later cleared, so a recycled
                // item can reuse its former size.
                int bitmapWidth = item.getBitmapWidth();
                int bitmapHeight = item.getBitmapHeight();
                // With no known size the image view is hidden rather than shown empty.
                if (bitmapWidth == 0 || bitmapHeight == 0) {
                    viewHolder.mImageView.setVisibility(View.GONE);
                } else {
                    viewHolder.mImageView.setVisibility(View.VISIBLE);
                }
                if (item.getBitmap() == null) {
                    if (bitmapWidth != 0 && bitmapHeight != 0) {
                        // Placeholder bitmap of the previous size keeps the image border in place
                        viewHolder.mImageView.setImageBitmap(Bitmap.createBitmap(bitmapWidth,
                                bitmapHeight, Bitmap.Config.ALPHA_8));
                    }
                } else {
                    viewHolder.mImageView.setImageBitmap(item.getBitmap());
                }

                // Requests always start for a non-final item, even when a cached interim bitmap
                // was just shown.
                getReorderThumbnailImage(item, viewHolder, position);
            }

            // Page numbers are 1-based: position 0 shows "1".
            viewHolder.mPageNumber.setText(Integer.toString(position + 1));

            // start dragging after a long press
            viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((ReorderActivity) v.getContext()).getItemTouchHelper()
                            .startDrag(viewHolder);
                    // Returning true consumes the long press. The cast requires the view's context
                    // to be a ReorderActivity.
                    return true;
                }
            });
        }
    }

    @Override public void onViewRecycled(final MyViewHolder viewHolder) {
        // A holder no longer tied to a position (NO_POSITION) is skipped, and its item's tasks and
        // bitmap are left untouched.
        int position = viewHolder.getAdapterPosition();
        if (RecyclerView.NO_POSITION != position) {
            ReorderDataProvider.ConcreteData item = null;
            if (null != mProvider) {
                item = mProvider.getItem(position);
            }
            if (null != item) {
                // Clearing the bitmap also clears the final flag, so the next bind of this item
                // requests its thumbnail again.
                cancelThumbnailTasks(item);
                // Frees up bitmap memory
                item.setBitmap(null, false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return null != mProvider ? mProvider.getCount() : 0;
    }

    /**
     * ReorderFragment calls this in onDestroyView. Until it runs, the registered receiver keeps a
     * reference to this adapter.
     */
    public void cleanup() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mEdgeDetectedForPreviewReceiver);
    }

    /**
     * Issues up to two asynchronous requests for the page. When the clean level is valid, a
     * processed screen-resolution bitmap is requested and treated as final. When the page is still
     * processing or its clean level is INVALID, whatever screen-resolution bitmap is available is
     * requested as an interim preview. A valid page that is still processing gets both, and the
     * interim result is ignored once the final one has been stored.
     */
    private void getReorderThumbnailImage(final ReorderDataProvider.ConcreteData item,
                                          final MyViewHolder viewHolder, final int position) {
        final Page page = item.getPage();
        // Capture rotation before the asynchronous work starts
        final int rotation = page.getRotation();
        if (Page.CleanLevel.INVALID != page.getCleanLevel()) {
            page.getProcessedScreenResBitmapAsync(null,
                    new Page.IProcessingCompleted() {
                        @Override
                        public void onProcessingCompleted(Bitmap bitmap) {
                            // A null processed bitmap rebinds the position, which starts the
                            // requests again while the item is not final.
                            if (null != bitmap) {
                                setThumbnailandPageNumber(rotation, bitmap, viewHolder, position,
                                        item, true);
                            }
                            else {
                                notifyItemChanged(position);
                            }
                        }
                    });
        }
        if (page.isProcessingBitmap() || Page.CleanLevel.INVALID == page.getCleanLevel()) {
            page.getAvailableScreenResBitmapAsync(
                    new AsyncTaskEx.ITaskCompleted<Pair<Integer, Bitmap>>() {
                        @Override public void onTaskCompleted(Pair<Integer, Bitmap> result) {
                            // A null result or null bitmap is dropped without a retry; the
                            // processed request, if issued, still supplies the final image.
                            Bitmap bitmap = result != null ? result.second : null;
                            if (bitmap != null) {
                                setThumbnailandPageNumber(rotation, bitmap, viewHolder, position,
                                        item, false);
                            }
                        }
                    });
        }
    }

    /**
     * A callback can arrive after its holder was rebound or dragged, so the result is applied only
     * if the holder still sits at the requested position. Example: a request made at position 3
     * whose holder is now at 5 writes no bitmap; if the item is not final, position 5 is rebound
     * so a request for its current item starts.
     */
    private void setThumbnailandPageNumber(final int rotation, Bitmap bitmap,
                                           final MyViewHolder viewHolder, final int position,
                                           final ReorderDataProvider.ConcreteData item, boolean
                                                       isFinal) {
        int viewHolderPosition = viewHolder.getAdapterPosition();
        if (position == viewHolderPosition) {
            if (bitmap != null) {
                setThumbnailandPageNumberInner(rotation, bitmap, viewHolder.mImageView,
                        viewHolder.mPageNumber, viewHolder.mProgressBar, position, item, isFinal);
            }
        }
        else {
            // Its position has changed, re-issue whatever needed
            if (item == null || item.isFinalImage()) {
                // Nothing to re-issue
            }
            else {
                // Re-issue the work on this page with its view holder's current position.
                notifyItemChanged(viewHolderPosition);
            }
        }
    }

    private void setThumbnailandPageNumberInner(int rotation, Bitmap bitmap,
                                                final ImageView imageView,
                                                final TextView pageNumber, ProgressBar progressBar,
                                                int position,
                                                final ReorderDataProvider.ConcreteData item,
                                                boolean isFinal) {
        // Results that arrive while the activity is finishing are dropped. The cast requires the
        // image view's context to be a ReorderActivity.
        if (((ReorderActivity)imageView.getContext()).isFinishing())
            // Activity is finishing
            return;

        // An interim result never overwrites an item that already holds a final image, while a
        // final result always applies.
        if (isFinal || !item.isFinalImage()) {
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // Both sides are fitted against the same column width, so the longer side ends up
                // equal to that width. Example: width 360 and a 1000 x 2000 bitmap give
                // min(360/2000, 360/1000) = 0.18, so the thumbnail is 180 x 360.
                float scale = Math.min((float)mReorderItemContainerWidth /
                                bitmap.getHeight(),
                        (float)mReorderItemContainerWidth  /
                                bitmap.getWidth());
                // A very thin page would shrink below 4 pixels on one side, and then no thumbnail
                // is shown. Example: 10 x 2000 at scale 0.18 is 1.8 pixels wide.
                if (bitmap.getWidth()*scale < 4.0f || bitmap.getHeight()*scale < 4.0f) {
                    bitmap = null; // bitmap cannot be shrunk to useful size
                }
                else {
                    // The rotation passed here is the value captured when the request started.
                    bitmap = Helper.rotateAndScaleBitmap(bitmap, rotation, scale, false);
                }
            }
            imageView.setImageBitmap(bitmap);
            if (isFinal) {
                progressBar.setVisibility(View.GONE);
                imageView.setAlpha(1.0f);
            }
            else {
                // Interim previews are drawn at quarter opacity, and the progress bar stays
                // visible until a final image arrives.
                imageView.setAlpha(0.25f);
            }
            imageView.setVisibility(View.VISIBLE);
            // The item is marked final only when a real bitmap was stored. A null bitmap clears
            // the final flag, so a later bind asks again.
            item.setBitmap(bitmap, isFinal && bitmap != null);
            pageNumber.setText(Integer.toString(position + 1));
            pageNumber.setVisibility(View.VISIBLE);
        }
        // Else data that is being replaced with a final image is no longer relevant - do nothing
    }

    /**
     * The page may be null here, which is checked before cancelling.
     */
    private void cancelThumbnailTasks(final ReorderDataProvider.ConcreteData item) {
        Page page = item.getPage();
        if (page != null)
            page.cancelParallelTasks();
    }

}
