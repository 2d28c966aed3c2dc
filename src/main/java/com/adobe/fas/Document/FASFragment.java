/*
 * Hosts one page viewer inside the fragment's LinearLayout and adds it only once the view is
 * inflated and setData has built the viewer. Two flags track those conditions; onViewCreated calls
 * invalidateView, so a caller who sets data after that must call it again. Destroying the view
 * cancels rendering and drops the viewer.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.adobe.fas.DataStorage.FASPage;
import com.adobe.fas.R;
import com.adobe.fas.model.Elements;
import com.adobe.fas.model.FieldValue;
import com.adobe.fas.model.PageSize;

import java.util.List;
import java.util.Map;

public class FASFragment extends Fragment{

    private boolean isFragReady, isPageViewerReady;
    private LinearLayout llFrag;
    private FASPageViewer mPageViewer = null;

    public static FASFragment newInstance() {
        return new FASFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout, container, false);
        llFrag = view.findViewById(R.id.fragment);
        isFragReady = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    invalidateView();
    }

    @Override
    public void onDestroyView() {
        if (mPageViewer != null) {
            // After this, setData must run again before a recreated view can show the page.
            mPageViewer.cancelRendering();
            mPageViewer = null;
            isPageViewerReady = false;
        }
        isFragReady = false;
        super.onDestroyView();
    }

    public void setData(Context context, FASPage page, Map<String, FieldValue> data, List<Elements> signatures, PageSize pageSize) {
        // Only builds the viewer and marks it ready; attaching it waits for invalidateView.
        mPageViewer = new FASPageViewer(context, page, data, signatures, pageSize);
        if (mPageViewer !=null)
        isPageViewerReady = true;
    }


    public void invalidateView() {
        // Both flags are required: llFrag is null before onCreateView, and mPageViewer is null
        // before setData.
        if (isPageViewerReady && isFragReady)
        llFrag.addView(mPageViewer);
    }

}
