/*
 * Wires a DocumentDetectionAdapter into a three-column grid, updates a status line from the
 * adapter's count callback, and turns the chosen items into the activity result. Selection
 * survives recreation through the saved instance state, and onDestroy calls cancelDocDetection on
 * the adapter.
 */
package com.adobe.dcmscan;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * The photo library screen of the capture: a grid of the device's pictures, documents first as
 * the detector finds them. Import returns RESULT_OK with the picked pictures as ClipData,
 * "importFrom" 1 and the "docDetectContextData" ImportPhotoActivity reads.
 */
public class DocumentDetectionActivity extends AppCompatActivity {
    private static final int COLUMNS = 3;

    private DocumentDetectionAdapter mAdapter;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_detection_layout);
        mStatus = findViewById(R.id.doc_detection_status);
        // The callback's third argument is ignored; the status string gets the document count
        // first and the photo count second.
        mAdapter = new DocumentDetectionAdapter(this, (numPhotos, numDocuments, fallback) ->
                mStatus.setText(getString(R.string.doc_detection_found, numDocuments, numPhotos)));
        // Runs before loadDocDetectFiles at the end of onCreate, so the restored selection is set
        // before loading begins.
        if (savedInstanceState != null) {
            mAdapter.setInitialSelectedItems(savedInstanceState);
        }
        RecyclerView recyclerView = findViewById(R.id.doc_detection_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        recyclerView.setAdapter(mAdapter);

        Button importButton = findViewById(R.id.doc_detection_import);
        importButton.setOnClickListener(v -> importSelected());
        findViewById(R.id.doc_detection_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // Started last, once the grid, adapter and both buttons are set up.
        mAdapter.loadDocDetectFiles();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAdapter.saveSelectedItems(outState);
    }

    @Override
    protected void onDestroy() {
        mAdapter.cancelDocDetection();
        super.onDestroy();
    }

    private void importSelected() {
        ClipData clipData = mAdapter.getSelectedItems();
        // With nothing selected the tap does nothing: the activity stays open and no result is
        // set.
        if (clipData == null) {
            return;
        }
        // first is recorded as documents selected and second as pages selected in the context data
        // below.
        Pair<Integer, Integer> counts = mAdapter.getSelectedCounts();
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("adb.event.context.documents_selected", counts.first);
        contextData.put("adb.event.context.pages_selected", counts.second);
        contextData.put("adb.event.context.documents_found", mAdapter.getNumDetectedDocuments());
        contextData.put("adb.event.context.images_scanned", mAdapter.getNumScannedFiles());

        Intent result = new Intent();
        result.setClipData(clipData);
        // This screen always sends 1 here.
        result.putExtra("importFrom", 1);
        // HashMap is Serializable, so putExtra stores the map as a Serializable extra.
        result.putExtra("docDetectContextData", contextData);
        setResult(RESULT_OK, result);
        finish();
    }
}
