/*
 * Contract for writing a PDF: open an output path, add image pages from a Bitmap or a content Uri,
 * then close.
 */
package com.adobe.fas.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SizeF;

public interface FASIPDFLibDoc {
	public boolean open(String path);
	public void close();
	public boolean addPage(SizeF size, Bitmap bmap);
	public boolean addPage(SizeF size, Uri path, Context context);
}
