/*
 * Keeps a ReorderDataProvider alive across activity recreation by retaining this fragment
 * instance, and rebuilds it when pages are added to or removed from its document. setDocumentId
 * must be called before onCreate, which builds the provider from the document's pages. With no id,
 * or no document found for it, the provider stays null. Page-added and page-removed local
 * broadcasts both lead to onPageAddedOrRemoved, which replaces the provider and recreates the
 * activity.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.util.ScanLog;

import java.util.UUID;

public class ReorderDataProviderFragment extends Fragment {
    private static final String LOG_TAG = ReorderDataProviderFragment.class.getName();

    // data provider
    private ReorderDataProvider mDataProvider = null;
    private UUID mDocumentId;
    private BroadcastReceiver mPageAddedReceiver = null;
    private BroadcastReceiver mPageRemovedReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance lets mDataProvider, with its current order and cached thumbnails,
        // survive activity recreation.
        setRetainInstance(true);
        if (mDocumentId != null) {
            Document document = Document.getDocument(mDocumentId);
            if (document != null)
                mDataProvider = new ReorderDataProvider(document.getPages());
        } else
            ScanLog.d(LOG_TAG, "onCreate encountered bogus document id");

        mPageAddedReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                onPageAddedOrRemoved(context, intent);
            }
        };
        mPageRemovedReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                onPageAddedOrRemoved(context, intent);
            }
        };

        // Both receivers stay registered until onDestroy. For a retained fragment that comes when
        // the fragment itself is destroyed, not on each configuration change.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPageAddedReceiver,
                new IntentFilter("com.adobe.dcmscan.document.pageAdded"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPageRemovedReceiver,
                new IntentFilter("com.adobe.dcmscan.document.pageRemoved"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPageAddedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPageAddedReceiver);
            mPageAddedReceiver = null;
        }

        if (mPageRemovedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPageRemovedReceiver);
            mPageRemovedReceiver = null;
        }
    }

    public ReorderDataProvider getDataProvider() {
        return mDataProvider;
    }

    public void setDocumentId(UUID id) {
        mDocumentId = id;
    }

    /**
     * Nothing happens when the activity is gone or finishing, or when the broadcast's document id
     * differs from this fragment's. The new provider starts from the document's current page
     * order, with fresh ids and no cached bitmaps, so an order held only in the old provider is
     * dropped.
     */
    private void onPageAddedOrRemoved(Context context, Intent intent) {
        Activity activity = getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            UUID id = UUID.fromString(intent.getStringExtra(
                    "com.adobe.dcmscan.document.documentId"));
            if (id != null && id.equals(mDocumentId)) {
                Document document = Document.getDocument(mDocumentId);
                if (document != null) {
                    mDataProvider = new ReorderDataProvider(document.getPages());
                    // Reload the activity so it picks up the new data provider
                    activity.recreate();
                }
            }
        }
    }
}
