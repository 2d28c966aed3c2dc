/*
 * Shows the capture mode titles in a horizontal RecyclerView, with one padding item at each end so
 * that a snap helper can center the first and last real entries. Real items sit at adapter
 * positions 1..N and map to CaptureMode index position minus 1. That index both picks the title
 * string and is compared with the workflow's current mode to choose the text color.
 * updateTextColor recolors items through string payloads, so the partial bind path only changes
 * colors and leaves the text alone.
 */
package com.adobe.dcmscan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class CaptureModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These two strings are payload tokens passed to notifyItemChanged calls; the payload overload
     * of onBindViewHolder matches on them to switch colors without a full rebind.
     */
    private static final String TEXT_COLOR_SELECTED = "textColorSelected";
    private static final String TEXT_COLOR_UNSELECTED = "textColorUnselected";

    /**
     * Colors are resolved once per adapter instance, so ScanContext.get() must return a usable
     * context when the adapter is constructed.
     */
    private final int SELECTED_COLOR_INT = ContextCompat.getColor(ScanContext.get(), R.color.scanBlue);
    private final int UNSELECTED_COLOR_INT = ContextCompat.getColor(ScanContext.get(),
            R.color.standardBackground);

    /**
     * Entry i holds the title of CaptureMode.values()[i] and is shown at adapter position i + 1.
     */
    private ArrayList<Integer> mCaptureModeStringResIds;
    /**
     * Set in onAttachedToRecyclerView and cleared only when that same RecyclerView detaches.
     */
    private RecyclerView mCurrentRecycler;
    private ScanLinearSnapHelper mSnapHelper;
    private ScanWorkflow mScanWorkflow;

    class CaptureModeViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        CaptureModeViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.capture_type_name);
        }

        void bind() {
            // The listener below captures this position at bind time, so a tap scrolls to where
            // the item was when it was last bound.
            final int adapterPosition = this.getAdapterPosition();
            // ignore the padding views when fetching the string.
            int positionInArrayList = adapterPosition - 1;
            int stringResId = CaptureModeAdapter.this.mCaptureModeStringResIds
                    .get(positionInArrayList);
            // A title id of -1 leaves the TextView's current text unchanged.
            if (stringResId != -1) {
                mTextView.setText(stringResId);
            }
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a title asks the snap helper to scroll that item into the snapped
                    // position.
                    if (mSnapHelper != null) {
                        mSnapHelper.smoothScrollToItem(adapterPosition);
                    }
                }
            });
            // The item counts as selected when the mode at its index equals the workflow's current
            // mode; with no workflow, every item is unselected.
            final boolean isThisCapture = (mScanWorkflow != null) && (Page.CaptureMode.Companion
                    .getByIndex(positionInArrayList) == mScanWorkflow.getCaptureMode());
            bindTextColor(isThisCapture);
        }

        void bindTextColor(boolean isSelected) {
            mTextView.setTextColor(isSelected ? SELECTED_COLOR_INT : UNSELECTED_COLOR_INT);
        }
    }

    class CaptureModeDummyViewHolder extends RecyclerView.ViewHolder {
        CaptureModeDummyViewHolder(View itemView) {
            super(itemView);
            final TextView dummyView = itemView.findViewById(R.id.dummy_view);
            // Half the display width lets the first and last real items scroll as far as the
            // screen center.
            dummyView.setWidth(Helper.getDisplaySize().x / 2);
        }
    }

    CaptureModeAdapter(ScanLinearSnapHelper snapHelper, ScanWorkflow scanWorkflow) {
        mSnapHelper = snapHelper;
        mScanWorkflow = scanWorkflow;

        // collect the title string resources of all capture modes
        final ArrayList<Integer> stringResIds = new ArrayList<>();
        // The enum's declaration order sets the list order, which must match the index that
        // Page.CaptureMode.getByIndex expects in bind().
        int numIds = Page.CaptureMode.values().length;
        for (int id = 0; id < numIds; id++) {
            stringResIds.add(Page.CaptureMode.values()[id].getTitleResId());
        }
        mCaptureModeStringResIds = stringResIds;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mCurrentRecycler = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mCurrentRecycler == recyclerView) mCurrentRecycler = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 is a padding item and any other value is a capture mode item, matching
        // getItemViewType.
        if (viewType == 0) {
            View dummyView = inflater.inflate(R.layout.capture_mode_dummy_item_layout, null);
            return new CaptureModeDummyViewHolder(dummyView);
        } else {
            View captureModeItem = inflater.inflate(R.layout.capture_mode_item_layout, null);
            return new CaptureModeViewHolder(captureModeItem);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With N modes the count is N + 2, so positions 0 and N + 1 are padding; for example, 3
        // modes give padding at 0 and 4.
        return (position == 0 || position == getItemCount() - 1) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // add two for the two dummy views at the beginning and the end.
        return (mCaptureModeStringResIds == null) ? 0 : mCaptureModeStringResIds.size() + 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Padding holders have nothing to bind.
        if (!(holder instanceof CaptureModeViewHolder)) return;

        final CaptureModeViewHolder captureModeHolder = (CaptureModeViewHolder) holder;
        captureModeHolder.bind();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        if (!(holder instanceof CaptureModeViewHolder)) return;

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object obj : payloads) {
                // Any non-string payload falls back to a full bind and stops looking at the
                // remaining payloads.
                if (!(obj instanceof String)) {
                    onBindViewHolder(holder, position);
                    break;
                }

                final CaptureModeViewHolder captureModeViewHolder = (CaptureModeViewHolder) holder;
                switch ((String) obj) {
                    case TEXT_COLOR_SELECTED:
                        captureModeViewHolder.bindTextColor(true);
                        break;
                    case TEXT_COLOR_UNSELECTED:
                        captureModeViewHolder.bindTextColor(false);
                        break;
                    // An unknown string does a full bind and returns, skipping any payloads after
                    // it.
                    default:
                        onBindViewHolder(holder, position);
                        return;
                }
            }
        }
    }

    /**
     * positionOfSelectedMode is an adapter position, so it is already offset by the leading
     * padding item.
     */
    void updateTextColor(int positionOfSelectedMode) {
        int itemCount = getItemCount();
        int start = 1;
        int count = itemCount - 2;
        // do not update the dummy views.
        notifyItemRangeChanged(start, count, TEXT_COLOR_UNSELECTED);
        notifyItemChanged(positionOfSelectedMode, TEXT_COLOR_SELECTED);
    }
}
