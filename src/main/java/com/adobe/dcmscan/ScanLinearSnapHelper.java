/*
 * Extends LinearSnapHelper so the list both snaps and reports. On attach it scrolls to the
 * workflow's mode, and each idle scroll state finds the snapped view and reports its position.
 * smoothScrollToItem scrolls an item to the snap point, or reports it at once if it is already
 * there. mSnappedPosition keeps the last reported position, so the listener can tell settling on a
 * new item from settling on the same one.
 */
package com.adobe.dcmscan;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.dcmscan.document.Page;

/**
 * Snaps the capture mode list so that one mode sits in the middle, and tells the listener which
 * adapter position it settled on. Positions are those of CaptureModeAdapter: mode i is item i + 1.
 */
public class ScanLinearSnapHelper extends LinearSnapHelper {

    public interface SnapListener {
        void onSnap(int position, boolean canChangeMode);
    }

    private final SnapListener mListener;
    private final ScanWorkflow mScanWorkflow;
    private RecyclerView mRecyclerView;
    private int mSnappedPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifySnap();
            }
        }
    };

    public ScanLinearSnapHelper(SnapListener listener, ScanWorkflow scanWorkflow) {
        mListener = listener;
        mScanWorkflow = scanWorkflow;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Moving to another list, or detaching with null, removes the scroll listener from the old
        // list so it stops reporting.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        super.attachToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
            // start on the workflow's current mode
            int index = mScanWorkflow != null ? Page.CaptureMode.Companion.getIndex(mScanWorkflow.getCaptureMode()) : 0;
            mSnappedPosition = Math.max(index, 0) + 1;
            recyclerView.scrollToPosition(mSnappedPosition);
        }
    }

    public void smoothScrollToItem(int position) {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return;
        }
        // An item that is not laid out has no snap distance yet, so the list scrolls to it first
        // and the idle state reports the snap afterwards.
        View view = mRecyclerView.getLayoutManager().findViewByPosition(position);
        if (view == null) {
            mRecyclerView.smoothScrollToPosition(position);
            return;
        }
        int[] distance = calculateDistanceToFinalSnap(mRecyclerView.getLayoutManager(), view);
        // An item already at the snap point causes no scroll and so no idle state, which is why
        // the snap is reported directly.
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            mRecyclerView.smoothScrollBy(distance[0], distance[1]);
        } else {
            notifySnap(position);
        }
    }

    private void notifySnap() {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return;
        }
        View view = findSnapView(mRecyclerView.getLayoutManager());
        if (view != null) {
            notifySnap(mRecyclerView.getChildAdapterPosition(view));
        }
    }

    private void notifySnap(int position) {
        if (position == RecyclerView.NO_POSITION || mListener == null) {
            return;
        }
        // the mode changes only when the list settles on another item than before
        boolean canChangeMode = position != mSnappedPosition;
        mSnappedPosition = position;
        mListener.onSnap(position, canChangeMode);
    }
}
