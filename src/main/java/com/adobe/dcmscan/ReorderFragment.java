/*
 * Hosts the reorder grid. The column count and width come from the screen width, a ReorderAdapter
 * is built on the activity's data provider, and an ItemTouchHelper lets cells be dragged in any
 * direction. Each drag step moves the item in the provider through the adapter, tells the
 * RecyclerView about the move and relabels the cells in between. Whether anything moved is saved
 * in instance state and restored into the new adapter, and onDestroyView detaches the adapter and
 * unregisters its receiver.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;

public class ReorderFragment extends Fragment {
    private static final String LOG_TAG = ReorderFragment.class.getName();

    // Target column width in dp
    private static final int REORDER_ITEM_CONTAINER_WIDTH_TARGET = 150;

    private static final int LONG_PRESS_TIME_OUT = 250;

    // status
    private boolean mItemDragStarted = false;
    /**
     * Bundle key for the adapter's moved flag.
     */
    private static String ItemsMovedKey = "ItemsMoved";

    // RecyclerView
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ReorderAdapter mItemAdapter;

    // Touch Helper
    private ItemTouchHelper mItemTouchHelper;

    public ReorderAdapter getItemAdapter() { return mItemAdapter; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScanLog.d(LOG_TAG, "onCreateView");
        View v = inflater.inflate(R.layout.reorder_fragment_recyclerview, container, false);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ScanLog.d(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Relies on onViewCreated having already created the adapter.
        outState.putBoolean(ItemsMovedKey, mItemAdapter.isItemMoved());
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        WindowManager windowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int width = screenSize.x;

        // Get the number of columns to show based on display width and the target column width
        int dpWidth = Helper.convertPixelsToDp(width);
        // Integer division floors both values. Example: a 1080 px screen that converts to 360 dp
        // gives 360 / 150 = 2 columns, each 1080 / 2 = 540 px wide. The adapter gets that pixel
        // width for scaling thumbnails.
        int numColumns = dpWidth / REORDER_ITEM_CONTAINER_WIDTH_TARGET;
        int gridItemWidth = width / numColumns;
        mLayoutManager = new GridLayoutManager(getContext(), numColumns,
                GridLayoutManager.VERTICAL, false);

        // create adapter
        mItemAdapter = new ReorderAdapter(getContext(), getDataProvider(), gridItemWidth);
        // Restoring the flag keeps a move made before recreation counted.
        if (savedInstanceState != null)
            mItemAdapter.setItemMoved(savedInstanceState.getBoolean(ItemsMovedKey));

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mItemAdapter);

        mItemTouchHelper = new ItemTouchHelper(new ReorderTouchHelperCallback());
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    public ItemTouchHelper getItemTouchHelper() {
        return mItemTouchHelper;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mItemAdapter != null) {
            // Unregisters the adapter's edge-detection receiver.
            mItemAdapter.cleanup();
        }

        mLayoutManager = null;

        super.onDestroyView();
    }

    public ReorderDataProvider getDataProvider() {
        // Requires the hosting activity to be a ReorderActivity.
        return ((ReorderActivity) getActivity()).getDataProvider();
    }

    private void updatePageNumber(RecyclerView recyclerView, int firstPos, int lastPos) {
        ReorderAdapter.MyViewHolder viewHolder;
        // Orders the range so the loop can run upward. Example: a move from 5 to 2 relabels
        // positions 2 through 5 as 3 through 6. Only cells currently bound get new text; the
        // others are numbered when next bound.
        if (firstPos >= lastPos) {
            int tmp = firstPos;
            firstPos = lastPos;
            lastPos = tmp;
        }
        for (int i = firstPos; i <= lastPos; i++) {
            viewHolder =
                    (ReorderAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null)
                viewHolder.mPageNumber.setText(Integer.toString(i + 1));
        }
    }

    private class ReorderTouchHelperCallback extends ItemTouchHelper.Callback {
        /**
         * All four drag directions let a cell move across both rows and columns of the grid.
         */
        @Override
        public int getMovementFlags (RecyclerView recyclerView,
                                     RecyclerView.ViewHolder viewHolder) {
            // don't need to swipe, so swipe directions are 0
            return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN
                    |ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder,
                              RecyclerView.ViewHolder target) {
            int fromPos = holder.getAdapterPosition();
            int targetPos = target.getAdapterPosition();

            // The provider is updated before notifyItemMoved, so the data already matches when the
            // RecyclerView moves the view. Page labels are rewritten directly rather than by
            // rebinding, because a rebind of a non-final item restarts its thumbnail requests.
            // Returning true tells ItemTouchHelper the move was applied.
            if (fromPos != targetPos) {
                mItemAdapter.moveItem(fromPos, targetPos);
                mItemAdapter.notifyItemMoved(fromPos, targetPos);
                // update page number
                updatePageNumber(recyclerView, fromPos, targetPos);
                return true;
            }
            return false;
        }

        /**
         * Left empty because the zero swipe flags never allow a swipe.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int dir) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            ReorderAdapter.MyViewHolder holder = (ReorderAdapter.MyViewHolder) viewHolder;

            // The holder is null when the selection is cleared, so the highlight goes only to a
            // holder entering the drag state.
            if (holder != null && ItemTouchHelper.ACTION_STATE_DRAG == actionState)
                holder.mImageBorder.setBackgroundResource(R.color.bg_item_dragging_active_state);
        }

        @Override
        public void clearView(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            ReorderAdapter.MyViewHolder holder = (ReorderAdapter.MyViewHolder) viewHolder;

            // Restores the normal border once the drag and its settle animation end.
            if (holder != null)
                holder.mImageBorder.setBackgroundResource(R.color.bg_item_normal_state);
        }
    }

}
