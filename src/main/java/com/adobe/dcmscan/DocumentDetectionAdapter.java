/*
 * Feeds a RecyclerView with photo-library images reported by DocumentDetector, and tracks a
 * multi-selection in the order the user picks items. loadDocDetectFiles starts asynchronous
 * detection. Its callbacks wrap each descriptor in a SelectableItem, reusing any item already in
 * mDescriptorToItemMap, and push items into two SortedArrayLists, one for all images and one for
 * documents only. The callbacks also add up timing counters. Each list has a DocDataObserver that
 * passes change events to the RecyclerView only while that list is the one displayed.
 * Documents-only mode adds a footer row with a spinner while loading. Selection order drives the
 * numbered badges, and deselecting re-notifies later selected rows with a payload so only their
 * counter text is rebound.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.dcmscan.util.DocumentDetector;
import com.adobe.dcmscan.util.PhotoLibraryHelper;
import com.adobe.dcmscan.util.PhotoLibraryHelper.PhotoLibraryFileDescriptor;
import com.adobe.dcmscan.util.SortedArrayList;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Adapter to handle the data that populates the Document Detection RecyclerView.
 */

public class DocumentDetectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemSelectedListener {

    /**
     * Bundle key under which the selected descriptors are saved by saveSelectedItems and read back
     * by setInitialSelectedItems.
     */
    private static final String SELECTED_ITEMS_ARRAY = "selectedItemsArray";

    /**
     * Receives the final image and document counts; fallback is true exactly when
     * onProcessingCompleted got a null failedScans list.
     */
    public interface OnLoadCompletedListener {
        void onDetectionCompleted(int numPhotos, int numDocuments, boolean fallback);
    }
    private static final String LOG_TAG = DocumentDetectionAdapter.class.getName();

    /**
     * Negative view types; getItemId also returns them as ids for the footer and for positions
     * past the data.
     */
    protected static final int IMAGE_TYPE = -1;
    protected static final int SHOW_MORE_TYPE = -2;
    private Context mContext;
    /**
     * Selected items in the order they were picked; an item's index plus one is the number on its
     * badge.
     */
    private final ArrayList<SelectableItem> mSelectedItems = new ArrayList<>();
    private final SortedArrayList<SelectableItem> mAllImageData = new SortedArrayList<>();
    private final SortedArrayList<SelectableItem> mDocOnlyImageData = new SortedArrayList<>();
    /**
     * Maps each descriptor to one SelectableItem, so a descriptor reported again, or restored from
     * saved state, keeps the same item and its selected flag.
     */
    private final HashMap<PhotoLibraryFileDescriptor, SelectableItem> mDescriptorToItemMap = new HashMap<>();
    private OnItemSelectedListener mListener;

    private static final int SCANNED_FILES_INDEX = 0;
    private static final int DETECTED_DOCUMENTS_INDEX = 1;
    private static final int ELAPSED_MILLIS_INDEX = 2;
    private static final int MC1_MILLIS_INDEX = 3;
    private static final int MC2_MILLIS_INDEX = 4;
    private static final int MC_RETRY_INDEX = 5;
    private static final int MC_FIRST_DOC_FILES_INDEX = 6;
    private static final int MC_FIRST_DOC_MILLIS_INDEX = 7;
    /**
     * Timing and count statistics indexed by the constants above; cleared here and again at the
     * start of every detection run.
     */
    private final long[] mCounters = new long[8];

    private final Drawable mBackgroundColor;
    private final int mDetectionBorder;

    private OnLoadCompletedListener mLoadListener;
    private boolean mShowDocumentsOnly;
    private boolean mLoading;

    private final DocumentDetector mDocumentDetector;

    public DocumentDetectionAdapter(Activity context, OnLoadCompletedListener loadCompletedListener) {
        mLoading = true;
        mContext = context;
        mLoadListener = loadCompletedListener;
        mBackgroundColor = mContext.getResources().getDrawable(R.drawable.doc_detec_border);
        mDetectionBorder = mContext.getResources().getDimensionPixelSize(R.dimen.document_detection_border);

        for(int i = 0; i < mCounters.length; ++i) {
            mCounters[i] = 0;
        }

        // View holders send clicks back to this adapter's onItemSelected.
        mListener = this;

        // Ids come from getItemId (item UIDs), letting RecyclerView match rows across
        // notifyDataSetChanged.
        setHasStableIds(true);
        mShowDocumentsOnly = false;

        mDocumentDetector = new DocumentDetector(mContext);

        // Each observer is told which list it watches, so events from the hidden list are not
        // forwarded to the RecyclerView.
        mAllImageData.setDataObserver(new DocDataObserver(false));
        mDocOnlyImageData.setDataObserver(new DocDataObserver(true));
    }

    public int getNumAllFiles() { return mAllImageData.size(); }
    public int getNumDocFiles() { return mDocOnlyImageData.size(); }
    public int getNumScannedFiles() { return (int)mCounters[SCANNED_FILES_INDEX]; }
    public int getNumDetectedDocuments() { return (int)mCounters[DETECTED_DOCUMENTS_INDEX]; }
    public long getElapsedMillis() { return mCounters[ELAPSED_MILLIS_INDEX]; }

    public int getNumFirstDocumentDetectedFiles() { return (int)mCounters[MC_FIRST_DOC_FILES_INDEX]; }
    public long getFirstDocumentDetectedMillis() { return mCounters[MC_FIRST_DOC_MILLIS_INDEX]; }
    public long getSmallSizeDetectionMillis() { return mCounters[MC1_MILLIS_INDEX]; }
    public long getFullSizeDetectionMillis() { return mCounters[MC2_MILLIS_INDEX]; }
    /**
     * Sum of the time spent on small-size and full-size detection passes.
     */
    public long getMagicCleanTotalMillis() { return mCounters[MC1_MILLIS_INDEX] + mCounters[MC2_MILLIS_INDEX]; }
    public int getNumFullSizeDetectionFiles() { return (int)mCounters[MC_RETRY_INDEX]; }
    /**
     * Reported as the scanned-file count, because onDetectionResult increments SCANNED_FILES_INDEX
     * for every result.
     */
    public int getNumSmallSizeDetectionFiles() { return getNumScannedFiles(); }

    private SortedArrayList<SelectableItem> getImageData() {
        return mShowDocumentsOnly ? mDocOnlyImageData : mAllImageData;
    }

    /**
     * Notifies a full data change only when the mode actually flips, because the displayed list
     * and the footer both change.
     */
    public void setShowDocumentsOnly(boolean showDocumentsOnly) {
        if(mShowDocumentsOnly != showDocumentsOnly) {
            mShowDocumentsOnly = showDocumentsOnly;
            notifyDataSetChanged();
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than SHOW_MORE_TYPE gets an image cell.
        if(viewType != SHOW_MORE_TYPE) {
            View view = inflater.inflate(R.layout.document_detection_item_layout, parent, false);
            return new DocDetectionViewHolder(view, mListener, mBackgroundColor, mDetectionBorder, mContext);
        } else {
            View view = inflater.inflate(R.layout.searching_card_view, parent, false);
            return new ShowMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShowMoreViewHolder) {
            ((ShowMoreViewHolder) holder).bind();
        } else if (holder instanceof DocDetectionViewHolder) {
            DocDetectionViewHolder vh = (DocDetectionViewHolder) holder;
            // get selectable item at position from the currently displayed data set
            SelectableItem item = getImageData().get(position);
            vh.bind(mContext, item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An Integer payload comes only from notifyDeselectionAt, and in that case just the badge
        // number is refreshed, without reloading the thumbnail; anything else gets a full bind.
        if(!payloads.isEmpty() && (payloads.get(0) instanceof Integer) && holder instanceof DocDetectionViewHolder) {
            ((DocDetectionViewHolder) holder).updateCounterText();
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels the pending thumbnail load so a recycled holder does not later receive an image
        // for its previous item.
        if (holder instanceof  DocDetectionViewHolder) {
            ((DocDetectionViewHolder) holder).unbind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = IMAGE_TYPE;
        if (isPositionFooter(position)) {
            type = SHOW_MORE_TYPE;
        }
        return type;
    }

    private boolean isPositionFooter(int position) {
        // The footer exists only in documents-only mode, one past the last item: with 5 documents,
        // positions 0–4 are images and 5 is the footer.
        return mShowDocumentsOnly && (position == getImageData().size());
    }

    private void updateFooter() {
        if (mShowDocumentsOnly) {
            // Rebinds the footer so its spinner visibility follows mLoading.
            notifyItemChanged(getImageData().size());
        }
    }

    @Override
    public int getItemCount() {
        return getImageData().size() + (mShowDocumentsOnly ? 1 : 0);
    }

    public long getItemId(int position) {
        if (position < getImageData().size()) {
            return getImageData().get(position).getUID();
        }
        if (isPositionFooter(position)) {
            return SHOW_MORE_TYPE;
        }
        return IMAGE_TYPE;
    }

    /**
     * Stores descriptors in selection order; when nothing is selected no key is written, so
     * restoring finds nothing.
     */
    public void saveSelectedItems(Bundle state) {
        if (mSelectedItems.size() > 0) {
            ArrayList<PhotoLibraryFileDescriptor> selectedItems = new ArrayList<>();
            for (SelectableItem item : mSelectedItems) {
                selectedItems.add(item.getItem());
            }
            state.putParcelableArrayList(SELECTED_ITEMS_ARRAY, selectedItems);
        }
    }

    /**
     * Pre-creates selected items in mDescriptorToItemMap so that onImageFound later reuses them
     * and the restored selection reappears. The map is cleared first, so any items added to it by
     * earlier onImageFound calls are dropped.
     */
    public void setInitialSelectedItems(Bundle savedSelectedState) {
        if (savedSelectedState != null && savedSelectedState.containsKey(SELECTED_ITEMS_ARRAY)) {
            ArrayList<PhotoLibraryFileDescriptor> selectedFiles =
                    savedSelectedState.getParcelableArrayList(SELECTED_ITEMS_ARRAY);
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                mDescriptorToItemMap.clear();
                for (PhotoLibraryFileDescriptor descriptor : selectedFiles) {
                    if (descriptor != null) {
                        SelectableItem item = new SelectableItem(descriptor);
                        item.select(true);
                        mDescriptorToItemMap.put(descriptor, item);
                        mSelectedItems.add(item);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the state is unchanged. Selecting appends to mSelectedItems, or replaces
     * an equal entry at its existing index so its badge number is kept. Deselecting removes the
     * item.
     */
    private void setSelected(@NonNull SelectableItem item, boolean isSelected) {
        if (item.isSelected() != isSelected) {
            item.select(isSelected);
            if (item.isSelected()) {
                if (mSelectedItems.contains(item)) {
                    int index = mSelectedItems.indexOf(item);
                    mSelectedItems.remove(index);
                    mSelectedItems.add(index, item);
                } else {
                    mSelectedItems.add(item);
                }
            } else {
                mSelectedItems.remove(item);
            }
        }
    }

    /**
     * Returns -1 when the item is not selected.
     */
    public int getSelectedPosition(@NonNull SelectableItem item) {
        return mSelectedItems.indexOf(item);
    }

    /**
     * This method finds the position of the first selected item in the list of items that will be
     * deleted.
     * @param itemsToBeDeleted the list of items to be deleted
     * @return the position of the first selected item in the list to be deleted
     */
    public int getFirstSelectedPosition(@NonNull final Collection<SelectableItem> itemsToBeDeleted) {
        // Walks in selection order, so the result is the lowest selection index among the doomed
        // items, or -1 if none of them is selected.
        for (int i = 0; i < mSelectedItems.size(); i++) {
            if (itemsToBeDeleted.contains(mSelectedItems.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds a text/uri-list ClipData holding the selected URIs in selection order. Returns null
     * when nothing is selected.
     */
    @Nullable
    public ClipData getSelectedItems() {
        ClipData clipData = null;
        boolean first = true;
        for (SelectableItem item : mSelectedItems) {
            ClipData.Item itemToDrag = new ClipData.Item(item.getUri());
            if(first) {
                String[] mimeType = {ClipDescription.MIMETYPE_TEXT_URILIST};
                clipData = new ClipData(new ClipDescription("Uri", mimeType), itemToDrag);
                first = false;
            }
            else {
                clipData.addItem(itemToDrag);
            }
        }
        return clipData;
    }

    public Pair<Integer, Integer> getSelectedCounts() {
        int numDocuments = 0;
        int numPhotos = 0;
        for(SelectableItem item : mSelectedItems) {
            if(item.isDocument()) {
                ++numDocuments;
            } else {
                ++numPhotos;
            }
        }
        // First value is the number of selected documents, second the total selected; for example
        // 2 documents and 3 photos give (2, 5).
        return new Pair<Integer, Integer>(numDocuments, numDocuments + numPhotos);
    }

    /**
     * Helper to notify selection changes at a given
     * position to all the subsequent selected items
     * @param position
     */
    private void notifyDeselectionAt(int position) {
        // A -1 from getSelectedPosition or getFirstSelectedPosition means there is nothing to
        // renumber.
        if (position < 0) return;

        SortedArrayList<SelectableItem> imageData = getImageData();
        // Every selected item from this index on may change its badge number. Each one is notified
        // at its row in the displayed list, with its selection index as payload; items not in that
        // list are skipped.
        for (int i = position; i < mSelectedItems.size(); i++) {
            int index = imageData.indexOf(mSelectedItems.get(i));
            if (index >= 0) {
                notifyItemChanged(index, i);
            }
        }
    }

    @Override
    public void onItemSelected(SelectableItem item) {
        // Save the deselection point
        if (item.isSelected()) {
            // Must run before setSelected, because afterwards getSelectedPosition returns -1. The
            // rebinds happen later, so the badges read the updated order. For example, deselecting
            // B from A,B,C notifies B and C, and C then shows 2.
            notifyDeselectionAt(getSelectedPosition(item));
        }

        // Update the selection
        setSelected(item, !item.isSelected());
    }

    /**
     * Marks loading so the footer shows its spinner until onProcessingCompleted clears it.
     */
    public void loadDocDetectFiles() {
        mLoading = true;
        mDocumentDetector.detectDocumentsAsync(new DocumentDetector.IDetectDocumentCallbacks() {
            @Override
            public void onProcessingStarting() {
                // Counters are per run, so a reload starts from zero.
                for(int i = 0; i < mCounters.length; ++i) {
                    mCounters[i] = 0;
                }
                updateFooter();
                // Both lists get an update opened here, which onFirstPassComplete closes.
                mAllImageData.startUpdate();
                mDocOnlyImageData.startUpdate();
            }

            @Override
            public void onFirstPassComplete() {
                mAllImageData.endUpdate();
                mDocOnlyImageData.endUpdate();
            }

            @Override
            public void onImageFound(@Nullable PhotoLibraryFileDescriptor descriptor) {
                if(descriptor != null) {
                    SelectableItem selectableItem = null;
                    // Reusing the mapped item keeps a restored or earlier selection attached to
                    // the newly found image.
                    if (mDescriptorToItemMap.containsKey(descriptor)) {
                        selectableItem = mDescriptorToItemMap.get(descriptor);
                    }

                    if (selectableItem == null) {
                        selectableItem = new SelectableItem(descriptor);
                        mDescriptorToItemMap.put(descriptor, selectableItem);
                    }

                    mAllImageData.sendUpdateItem(selectableItem);
                }
            }

            @Override
            public void onDocumentFound(@Nullable PhotoLibraryFileDescriptor descriptor, boolean needsMagicCleanRetry) {
                if(descriptor != null) {
                    // Only descriptors already wrapped by onImageFound or restored from saved
                    // state have an item; others are ignored.
                    SelectableItem selectableItem = mDescriptorToItemMap.get(descriptor);
                    if (selectableItem != null) {
                        // Documents flagged for a full-size retry go through sendUpdateItem, and
                        // the rest are added directly.
                        if (needsMagicCleanRetry) {
                            mDocOnlyImageData.sendUpdateItem(selectableItem);
                        } else {
                            mDocOnlyImageData.add(selectableItem);
                        }
                    }
                }
            }

            @Override
            public void onFirstDocumentDetected(int numFilesScanned, long elapsedMillis) {
                // Records first-document statistics only when a positive elapsed time is reported;
                // a later call with a positive time overwrites them.
                if (0 < elapsedMillis) {
                    mCounters[MC_FIRST_DOC_FILES_INDEX] = numFilesScanned;
                    mCounters[MC_FIRST_DOC_MILLIS_INDEX] = elapsedMillis;
                }
            }

            @Override
            public void onProcessingCompleted(ArrayList<PhotoLibraryFileDescriptor> failedScans) {
                mLoading = false;
                updateFooter();
                if(mLoadListener != null) {
                    mLoadListener.onDetectionCompleted(mAllImageData.size(), mDocOnlyImageData.size(), failedScans == null);
                }
            }

            @Override
            public void onDetectionResult(@Nullable PhotoLibraryFileDescriptor descriptor, boolean hadDocument, boolean usedFullImage, long elapsedMillis, long detectionMillis) {
                // Every result counts as scanned. Its detection time goes to the full-size total
                // when the full image was used, for example 120 ms to MC2 and one more retry, and
                // otherwise to the small-size total.
                ++(mCounters[SCANNED_FILES_INDEX]);
                if(hadDocument) {
                    ++(mCounters[DETECTED_DOCUMENTS_INDEX]);
                }
                if(usedFullImage) {
                    ++(mCounters[MC_RETRY_INDEX]);
                    mCounters[MC2_MILLIS_INDEX] += detectionMillis;
                } else {
                    mCounters[MC1_MILLIS_INDEX] += detectionMillis;
                }
                mCounters[ELAPSED_MILLIS_INDEX] += elapsedMillis;
            }
        });
    }

    public void cancelDocDetection() {
        // Forwards cancellation to the detector.
        if (mDocumentDetector != null) {
            mDocumentDetector.cancelDocDetection();
        }
    }

    public boolean showDocumentsOnly() {
        return mShowDocumentsOnly;
    }

    public int getDocumentsCount() { return mDocOnlyImageData.size(); }
    public int getImagesCount() { return mAllImageData.size(); }

    public boolean isLoading() { return mLoading; }

    /**
     * ViewHolder for handling the data binding for each document or photo item
     */
    public class DocDetectionViewHolder extends RecyclerView.ViewHolder {
        final ImageView mThumbnail;
        OnItemSelectedListener mItemSelectedListener;

        RelativeLayout mBorder;
        TextView mCounter;
        SelectableItem mItem;
        /**
         * UID of the last bound item, set in bind.
         */
        int mBoundUID = -1;
        /**
         * Image-loading target created on the first bind and reused for later loads into the same
         * thumbnail.
         */
        Target<Drawable> mImageViewTarget = null;

        int mDetectionBorder;

        public DocDetectionViewHolder(View itemView,
                                      OnItemSelectedListener listener,
                                      Drawable backgroundColor,
                                      int border,
                                      Context context) {
            super(itemView);
            mItemSelectedListener = listener;
            mDetectionBorder = border;

            mThumbnail = itemView.findViewById(R.id.doc_detection_thumbnail);
            mBorder = itemView.findViewById(R.id.doc_detection_border);
            mCounter = itemView.findViewById(R.id.doc_detection_counter);

            // Toggles selection through the adapter and then updates this cell's border and badge
            // at once from the item's new state, without waiting for a rebind.
            mThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemSelectedListener.onItemSelected(mItem);
                    setChecked(mItem.isSelected());
                }
            });
        }

        /**
         * Updates image selection visuals
         * @param checked the selection state
         */
        public void setChecked(boolean checked) {
            // Guards against being called before the holder has been bound to an item.
            if (mItem == null) return;
            if (checked) {
                mBorder.setVisibility(View.VISIBLE);
                this.updateCounterText();
                mCounter.setVisibility(View.VISIBLE);
            } else {
                mBorder.setVisibility(View.GONE);
                mCounter.setVisibility(View.GONE);
            }
        }

        void bind(Context context, SelectableItem item) {
            Uri imageUri = item.getUri();
            mBoundUID = item.getUID();
            mItem = item;
            setChecked(item.isSelected());

            mThumbnail.setContentDescription(mItem.getFileName());

            // The first bind creates the target on mThumbnail, and later binds load the new URI
            // into that same target.
            if (mImageViewTarget != null) {
                PhotoLibraryHelper.loadBitmap(context, imageUri, mImageViewTarget, null);
            } else {
                mImageViewTarget = PhotoLibraryHelper.loadBitmap(context, imageUri, mThumbnail, null);
            }
        }

        void unbind() {
            PhotoLibraryHelper.cancelRequest(mImageViewTarget);
        }

        void updateCounterText() {
            // One-based selection index in the default locale's digits; the third selected item
            // shows 3.
            mCounter.setText(String.format(Locale.getDefault(), "%d", getSelectedPosition(mItem) + 1));
        }
    }

    /**
     * Handles the footer view at the end of the recycler view. It displays the spinner that shows
     * that Document detection is still going on in the background.
     */
    public class ShowMoreViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout searchingContainer;
        private ProgressBar progressBar;

        protected View view;

        public ShowMoreViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            searchingContainer = itemView.findViewById(R.id.doc_detection_searching_container);
            progressBar = itemView.findViewById(R.id.doc_detection_status_icon);
            // Tints the indeterminate spinner drawable with the review file-name colour.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(mContext, R.color.review_file_name), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);
        }

        public void bind() {
            // INVISIBLE rather than GONE keeps the footer's space in the layout after loading
            // ends.
            if (mLoading) {
                searchingContainer.setVisibility(View.VISIBLE);
            } else {
                searchingContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Class that handles the dirty events of the SortedArrayList to ensure that the right series of events happen
     * to let the RecyclerView that the data has changed and which sections may also need to update like the counters.
     */
    private class DocDataObserver extends SortedArrayList.DataObserver<SelectableItem> {

        /**
         * True for the observer of mDocOnlyImageData, false for mAllImageData.
         */
        final boolean mUpdateShowDocsOnly;

        DocDataObserver(boolean showDocsOnly) {
            mUpdateShowDocsOnly = showDocsOnly;
        }

        private boolean shouldUpdate() {
            return (mShowDocumentsOnly == mUpdateShowDocsOnly);
        }

        @Override
        public void onChanged() {
            if(shouldUpdate()) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeInserted(int startIndex, int numItems) {
            if(shouldUpdate()) {
                notifyItemRangeInserted(startIndex, numItems);
            }
        }

        @Override
        public void onItemsWillBeRemoved(@Nullable List<SelectableItem> selectableItems) {
            // Only the all-images observer prunes the selection, so removed selected items are
            // handled once even if the documents list removes them too.
            if (!mUpdateShowDocsOnly && selectableItems != null && !selectableItems.isEmpty()) {
                HashSet<SelectableItem> itemsToRemove = new HashSet<>();
                for (SelectableItem item : selectableItems) {
                    if (item.isSelected()){
                        itemsToRemove.add(item);
                    }
                }
                if (!itemsToRemove.isEmpty()) {
                    // The first affected index is found before removal, since afterwards the items
                    // are no longer in mSelectedItems. The rows from that index on are then
                    // notified so they renumber.
                    int firstToRemove = getFirstSelectedPosition(itemsToRemove);
                    mSelectedItems.removeAll(itemsToRemove);

                    // It directly calls deselection because we know the removal is happening
                    notifyDeselectionAt(firstToRemove);
                }
            }
        }

        @Override
        public void onItemRangeRemoved(int startIndex, int numItems) {
            if(shouldUpdate()) {
                notifyItemRangeRemoved(startIndex, numItems);
            }
        }
    }
}
