package com.adobe.dcmscan.document;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Headless fragment to attach Document instances to be retained between configuration changes.
 */
public class RetainedDocumentFragment extends Fragment {
    private Document data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment when configurations change
        setRetainInstance(true);
    }

    public void setData(Document data) {
        this.data = data;
    }

    public Document getData() {
        return data;
    }

}
