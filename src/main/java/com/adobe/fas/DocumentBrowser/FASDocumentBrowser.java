/*
 * Lists stored documents in a grid backed by FASGridViewAdapter. The adapter is invalidated and
 * redrawn on every resume, so returning from the viewer refreshes the list. A tap opens the viewer
 * by the document's uuid, while openPDF opens it by path, title and file uri instead.
 */
package com.adobe.fas.DocumentBrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import com.adobe.fas.Document.FASDocumentViewer;
import com.adobe.fas.R;
import com.adobe.fas.Util.BaseActivity;
import com.adobe.fas.Util.FASIntentUtils;

import java.io.File;
import java.util.List;

/**
 * All stored documents, most recently viewed first. Tapping one opens it in the viewer. Also
 * opens a file picked or scanned elsewhere (openPDF).
 */
public class FASDocumentBrowser extends BaseActivity {

    /**
     * Static, so it is shared by every instance and outlives the activity.
     */
    private static List<FASGridViewAdapter.GridViewHolder> sRemoveItemList = null;
    private FASGridViewAdapter mAdapter;

    /** The documents selected for removal, or null while no selection is going on. */
    public static List<FASGridViewAdapter.GridViewHolder> getRemoveItemList() {
        return sRemoveItemList;
    }

    /**
     * Starts the viewer on the file that a picker or the scanner returned: its local path (a
     * content uri is copied first), its title and a file uri the store reads it from.
     */
    public static void openPDF(Intent data, Activity activity) {
        // A null intent, or data that yields no path, shows an error toast and opens nothing.
        String path = data == null ? null : FASIntentUtils.getDocPathFromIntentData(data, activity.getContentResolver(),
                activity.getCacheDir(), false, activity);
        if (path == null) {
            Toast.makeText(activity, R.string.file_open_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The title extra wins, and otherwise the file name is used. If isPdfFile accepts a title,
        // its extension is dropped: report.pdf becomes report, while a name whose only dot is at
        // index 0 stays as is.
        String title = data.getStringExtra(FASDocumentViewer.DOCUMENT_TITLE);
        if (title == null) {
            title = new File(path).getName();
        }
        if (FASIntentUtils.isPdfFile(title) && title.lastIndexOf('.') > 0) {
            title = title.substring(0, title.lastIndexOf('.'));
        }
        Intent viewer = new Intent(activity, FASDocumentViewer.class);
        viewer.putExtra(FASDocumentViewer.DOCUMENT_PATH, path);
        viewer.putExtra(FASDocumentViewer.DOCUMENT_TITLE, title);
        viewer.putExtra(FASDocumentViewer.DOCUMENT_URI, Uri.fromFile(new File(path)));
        activity.startActivity(viewer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_browser);
        setTitle(R.string.all_documents);
        mAdapter = new FASGridViewAdapter(this, R.layout.filebrowser_rowgrid);
        GridView grid = findViewById(R.id.gridView);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped cell's holder carries the uuid, so the viewer loads the stored document
            // rather than a path.
            FASGridViewAdapter.GridViewHolder holder = (FASGridViewAdapter.GridViewHolder) view.getTag();
            Intent viewer = new Intent(this, FASDocumentViewer.class);
            viewer.putExtra(FASDocumentViewer.DOCUMENT_UUID, holder.uuid);
            startActivity(viewer);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.invalidate();
        mAdapter.notifyDataSetChanged();
    }
}
