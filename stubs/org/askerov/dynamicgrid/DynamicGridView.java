// Stand-in for org.askerov.dynamicgrid (DynamicGrid library, not served by Maven Central):
// a GridView whose items can be dragged to another place while in edit mode. Only the members the
// project calls; no wobble or move animation.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDropListener mDropListener;
    private OnDragListener mDragListener;
    private boolean mEditMode;
    private int mDragPosition = INVALID_POSITION;
    private boolean mWobbleInEditMode = true;
    private int mMoveDuration = 300;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        mWobbleInEditMode = wobbleInEditMode;
    }

    public void setMoveDuration(int moveDuration) {
        mMoveDuration = moveDuration;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        mDropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void startEditMode(int position) {
        mEditMode = true;
        mDragPosition = position;
        if (mDragListener != null && position != INVALID_POSITION) {
            mDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEditMode && mDragPosition != INVALID_POSITION) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    // The item moves as soon as the finger is over another cell and the grid never
                    // scrolls near its edges, while the library drags a floating copy of the cell
                    // and scrolls the grid when it is held near an edge.
                    int target = pointToPosition((int) event.getX(), (int) event.getY());
                    ListAdapter adapter = getAdapter();
                    if (target != INVALID_POSITION && target != mDragPosition && adapter instanceof BaseDynamicGridAdapter) {
                        ((BaseDynamicGridAdapter) adapter).reorderItems(mDragPosition, target);
                        if (mDragListener != null) {
                            mDragListener.onDragPositionsChanged(mDragPosition, target);
                        }
                        mDragPosition = target;
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragPosition = INVALID_POSITION;
                    if (mDropListener != null) {
                        mDropListener.onActionDrop();
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
