/*
 * Replaces RecyclerView's per-item accessibility delegate with one that checks each item's adapter
 * position as its node info is built.
 */
package com.adobe.dcmscan;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

/**
 * Accessibility delegate of the capture mode list: its items are read as selectable entries and
 * the blank spacer items at both ends are hidden from accessibility services.
 */
public class ScanRecyclerViewAccessibilityDelegate extends RecyclerViewAccessibilityDelegate {
    private final ItemDelegate mItemDelegate;

    public ScanRecyclerViewAccessibilityDelegate(@NonNull RecyclerView recyclerView) {
        super(recyclerView);
        // The first and last adapter positions are the spacers; with 5 items those are 0 and 4.
        // Every other item reports its view's selected state, so a service can tell which mode is
        // current.
        mItemDelegate = new ItemDelegate(this) {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                int position = recyclerView.getChildAdapterPosition(host);
                if (adapter != null && (position == 0 || position == adapter.getItemCount() - 1)) {
                    host.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    info.setSelected(host.isSelected());
                }
            }
        };
    }

    @NonNull
    @Override
    public AccessibilityDelegateCompat getItemDelegate() {
        return mItemDelegate;
    }
}
