/*
 * Writes a new PDF through pdfjet, with one image per page. open creates the output stream and the
 * PDF, each addPage turns a Bitmap or a content Uri into an image stream that is scaled to the
 * page width and placed at (0, 0), and close flushes and closes both. Calls must follow the order
 * open, addPage as often as needed, close.
 */
package com.adobe.fas.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SizeF;

import com.adobe.fas.Util.FileUtils;
import com.pdfjet.Image;
import com.pdfjet.PDF;
import com.pdfjet.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FASPDFjetDoc implements FASIPDFLibDoc {
	// Image type codes passed to the pdfjet Image constructor
	private static final int IMAGE_TYPE_JPG = 0;
	private static final int IMAGE_TYPE_PNG = 1;

	private PDF mPDF = null;
	private FileOutputStream mFos = null;
	
	@Override
	public boolean open(String path) {
		try {
		    // Creates or truncates the file at path.
		    mFos = new FileOutputStream(path);
		    mPDF = new PDF(mFos);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public void close() {
		try {
			// The PDF is flushed before the streams close. Failures are ignored, including calling
			// close without a successful open.
			mPDF.flush();
			mPDF.close();			
		    mFos.close();
		}
		catch(Exception ex) {
			
		}
	}

	@Override
	public boolean addPage(SizeF size, Bitmap bmap) {
		try {
			// The bitmap is written to a temporary file as JPEG at quality 90, then streamed into
			// the PDF as a JPG image.
			File temp = File.createTempFile("Img", "jpg");
			FileUtils.saveAsJPG(bmap, temp.getAbsolutePath(), 90);
			InputStream in = new FileInputStream(temp);
			addPage(size, in, IMAGE_TYPE_JPG);			
			in.close();
			temp.delete();
			return true;
		}
		catch(Exception ex) {
			return false;
		}
	}

	private boolean addPage(SizeF size, InputStream in, int imgType) {
		try {
			Image img = new Image(mPDF, in, imgType);
			float pageSize[] = {size.getWidth(), size.getHeight()};
			Page pg =  new Page(mPDF, pageSize);  
			// Scales by page width divided by image width. Example: a 1190-pixel-wide image on a
			// 595-wide page is scaled by 0.5. The height follows the aspect ratio, so it may not
			// match the page height.
			img.scaleBy(size.getWidth() / img.getWidth());
			img.setPosition(0, 0);			
			img.drawOn(pg);			
			return true;
		}
		catch(Exception ex) {
			return false;
		}
	}

	@Override
	public boolean addPage(SizeF size, Uri path, Context context) {
		// PNG, JPG and JPEG streams are embedded directly. Any other extension is decoded to a
		// Bitmap and re-encoded as JPEG through the Bitmap overload.
		String ext = FileUtils.getExtension(context, path);
		int imgType = -1;
		boolean retVal = false;
		
		if ("png".equalsIgnoreCase(ext)) {
			imgType = IMAGE_TYPE_PNG;
		}
		else if ("jpg".equalsIgnoreCase(ext) ||
				 "jpeg".equalsIgnoreCase(ext)) {
			imgType = IMAGE_TYPE_JPG;				
		}
		
		try {
			InputStream in; 
			in = context.getContentResolver().openInputStream(path);
			if ((imgType == IMAGE_TYPE_PNG) || (imgType == IMAGE_TYPE_JPG)) {
				retVal = addPage(size, in, imgType);
			}
			else {
				// An undecodable stream gives a null bitmap, and recycle then throws, so the call
				// ends in the catch and returns false.
				Bitmap bmap = BitmapFactory.decodeStream(in);
				retVal = addPage(size, bmap);
				
				bmap.recycle();
			}
			in.close();
		}
		catch(Exception ex) {
			retVal = false;
		}
		
		return retVal;		
	}
}
