/*
 * Supplies the cells of a document grid. The sorted document metadata is loaded lazily from the
 * FASDocStore singleton by the first getCount or getView call after construction or invalidate,
 * and is then reused. Each cell shows the title, a thumbnail read from the app's private files or
 * a placeholder, a cloud icon for synced documents, and the date and size. Selection mode is taken
 * from FASDocumentBrowser.getRemoveItemList(): while that list is non-null, every cell shows a
 * check box, and the cells whose uuid is in the list are highlighted.
 */
package com.adobe.fas.DocumentBrowser;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.fas.DataStorage.FASDocMetaData;
import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.R;
import com.adobe.fas.Util.ViewUtils;

import java.io.File;

public class FASGridViewAdapter extends BaseAdapter {

	/**
	 * Set as the row's tag by getView, so the selection check in getView can compare the row's
	 * uuid against the selection list.
	 */
	public class GridViewHolder
	{
		public String uuid;
		public String title;
	}
	
	private Context mContext = null;
	private int mlayoutResourceId = 0;
	/**
	 * Cached metadata in display order; null means it is reloaded from the store on the next
	 * getCount or getView.
	 */
	private FASDocMetaData[] mDocMetaData = null;
	
	public FASGridViewAdapter(Context context, int layoutResourceId) {
		this.mlayoutResourceId = layoutResourceId;
		this.mContext = context;
	}

	/**
	 * Only drops the cache, so the reload happens at the next getCount or getView call.
	 */
	public void invalidate() {
		mDocMetaData = null;
	}
	
    @Override
    public int getCount() {

    	if(mDocMetaData == null)
    	{
    		mDocMetaData = FASDocStore.getInstance(mContext.getApplicationContext()).getSortedMetaData();
    	}
    	
    	return mDocMetaData.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; getView identifies each cell through the GridViewHolder tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // Builds the grid cell for the document at the given position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    View row = convertView;

    	try
    	{
		    GridViewHolder holder = null;
		    
			if(mDocMetaData == null)
			{
				mDocMetaData = FASDocStore.getInstance(mContext.getApplicationContext()).getSortedMetaData();
		
			}
			
	        if(row == null)
	        {
	            // Inflation casts the context to Activity, so the adapter must be built with an
	            // Activity. Any other context throws here, the exception is caught below, and
	            // getView returns null.
	            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
	            row = inflater.inflate(mlayoutResourceId, parent, false);
	        }
			
		
		    
        	// A fresh holder is made even for a recycled row, so the tag always describes the
        	// current position and not the row's previous document.
        	holder = new GridViewHolder();
            holder.uuid = mDocMetaData[position].getUuid();
            holder.title = mDocMetaData[position].getTitle();
            
            row.setTag(holder);
	        
	        TextView textTitle = (TextView) row.findViewById(R.id.text);
	        textTitle.setText(mDocMetaData[position].getTitle());
	        
	        ImageView imageItem = (ImageView) row.findViewById(R.id.image);
	        FrameLayout imageItemBorder = (FrameLayout) row.findViewById(R.id.flThumbBorder);
	        // The thumbnail file is named by the document uuid plus ".jpg" and is resolved in the
	        // app's private files directory.
	        String uuid = mDocMetaData[position].getUuid() + ".jpg";
	        File fp = mContext.getFileStreamPath(uuid);
	        
		    if (fp.exists() == true)
		    {
				Uri uri = Uri.fromFile(fp);
					
				imageItem.setImageURI(uri);
			}	
			else
			{
				// With no thumbnail, the placeholder drawable is bounded to the thumbnail
				// dimensions and centred inside them.
				imageItem.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_height));
				imageItem.setMinimumWidth(mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_width));
				imageItem.setMaxHeight(mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_height));
				imageItem.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_width));

				imageItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageItem.setImageResource(R.drawable.pdf_thumbnal); 
			}

			ImageView imageCloud = (ImageView) row.findViewById(R.id.ivCloud);
			imageCloud.setVisibility(mDocMetaData[position].isSyncOnline() ? View.VISIBLE : View.GONE);

			//Show the date, size information even in edit mode
		    TextView textFileInfo = (TextView) row.findViewById(R.id.grid_text_file_date_size);
			textFileInfo.setText(ViewUtils.getFormattedDateAndSize(mContext, mDocMetaData[position].getLastViewedDate(),
					FASDocStore.getInstance(mContext).getDocSize(mDocMetaData[position].getUuid())));

			// The border and title colour are reset to the unselected look on every call, because
			// a recycled row may still carry the selected styling of another document.
			imageItemBorder.setBackground(mContext.getDrawable(R.drawable.image_border));
			textTitle.setTextColor(mContext.getResources().getColor(R.color.gridview_filename_color));

			ImageView imageSelect = (ImageView) row.findViewById(R.id.grid_item_select);
			imageSelect.setImageResource(R.drawable.selected_empty_check);

			//handling visibility of check for selected items
			if (FASDocumentBrowser.getRemoveItemList() != null) { //show the check marks only while a selection list exists
				imageSelect.setVisibility(View.VISIBLE);

				if (contains(((GridViewHolder) row.getTag()).uuid)) {
					imageItemBorder.setBackground(mContext.getDrawable(R.drawable.image_border_selected));
					textTitle.setTextColor(mContext.getResources().getColor(R.color.blue));
					imageSelect.setImageResource(R.drawable.selected_check);
				}
			} else {
				imageSelect.setVisibility(View.GONE);
			}

    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	catch(OutOfMemoryError err)
    	{
    		err.printStackTrace();
    	}
    	catch(Throwable t)
    	{
    		t.printStackTrace();
    	}
    	
		return row;			
		
    }

    /**
     * Linear scan of the selection list that compares uuids with equals. It is only called while
     * the list is non-null, and each entry must have a non-null uuid.
     */
    private boolean contains(String uuid) {

		boolean isAvailable = false;

		for (int index=0;index<FASDocumentBrowser.getRemoveItemList().size();index++) {
			if (FASDocumentBrowser.getRemoveItemList().get(index).uuid.equals(uuid)) {
				isAvailable = true;
				break;
			}
		}

		return isAvailable;
	}
}
