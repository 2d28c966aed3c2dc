/*
 * A page of a FASPDFDocument that measures and draws itself through the document's PdfRenderer.
 * Every renderer call holds the shared document lock and then the document's monitor, in that
 * order. The page size is cached and serialized, with a fixed default when it cannot be read.
 * renderPage draws the page into a bitmap and can then overlay form fields, taken either from a
 * form-data response or from the page's own elements.
 */
package com.adobe.fas.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.util.SizeF;

import com.adobe.fas.DataStorage.FASPage;
import com.adobe.fas.Util.FASLogger;
import com.adobe.fas.Util.ViewUtils;
import com.adobe.fas.model.FieldValue;
import com.adobe.fas.model.FormDto;
import com.adobe.fas.model.GetFormdataResponse;
import com.adobe.fas.model.Pages;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;
import java.util.Map;

public class FASPDFPage extends FASPage {
	private static final transient Object sSynchronizedObject = new Object();
	private static final transient SizeF DEF_PAGE_SIZE = new SizeF(595,842);

	@SerializedName("pageSize") @Since(1.0) private SizeF mPageSize = null;

	public FASPDFPage(int pageNumber, FASPDFDocument document) {
		super(pageNumber, document);
	}

	@Override
	public SizeF getPageSize() {
		if (mPageSize == null) {
			// Locks are taken in the same order as in renderPage, the global lock then the
			// document, so that the two methods cannot deadlock against each other.
			synchronized (FASPDFDocument.getLockObject()) {
				synchronized (getDocument()) {
					try {
						PdfRenderer renderer = ((FASPDFDocument)getDocument()).getRenderer();
						PdfRenderer.Page page = renderer.openPage(getNumber());
						mPageSize = new SizeF(page.getWidth(), page.getHeight());
						page.close();
					} catch (Exception ex) {
						// Any failure, such as a document with no open renderer, caches the
						// default size, so later calls do not retry.
						mPageSize = DEF_PAGE_SIZE;
					}
				}
			}
		}
		return mPageSize;
	}

	@Override
	public void renderPage(Context context, Bitmap bmap, boolean showFields, boolean bHighRes, GetFormdataResponse formdataResponse) {
		int multiple = 1;
		// Passed to page.render as the render mode: 1 is RENDER_MODE_FOR_DISPLAY and 2 is
		// RENDER_MODE_FOR_PRINT.
		if (bHighRes == true)
			multiple = 2;
		synchronized (FASPDFDocument.getLockObject()) {
			synchronized (getDocument()) {
				FASLogger.log(context, "FAS", "Enter renderPage " + getNumber() + " for " + getDocument().getUuid());
				try {
					PdfRenderer renderer = ((FASPDFDocument) getDocument()).getRenderer();
					PdfRenderer.Page page = renderer.openPage(getNumber());
					try {
						// The size is refreshed on each render so that the field overlay below
						// uses the real page dimensions.
						mPageSize = new SizeF(page.getWidth(), page.getHeight());
						page.render(bmap, null, null, multiple);
					} finally {
						// Closed in finally because PdfRenderer allows only one page to be open at
						// a time.
						page.close();
					}
				} catch (Exception ex) {
					//Render error
				}
				FASLogger.log(context, "FAS", "Exit renderPage " + getNumber() + " for " + getDocument().getUuid());
			}
		}
		// If rendering failed before the size was read and no size was cached earlier, mPageSize
		// is still null here.
		if (showFields) {
			if (formdataResponse != null) {
				List<Pages> pages;
				Map<String, FieldValue> fieldValueMap = formdataResponse
						.getValues().getValues().getFormValues();
				FormDto formDto = formdataResponse.getForm().getForm();
				if (formDto != null) {
					pages = formDto.getPages();
					// The overlay is drawn only if the form has a page at this index. Example: a
					// form with 2 pages draws nothing on page number 2.
					if (pages.size() > getNumber()) {
						ViewUtils.renderElements(context, pages.get(getNumber()).getElements(), fieldValueMap, bmap, mPageSize);
					}
				}
			} else {
				// Without form data, the page's own elements are drawn without field values.
				ViewUtils.renderElements(context, getElements(), bmap, mPageSize);
			}
		}
	}
	@Override
	public void renderPage(Context context, Bitmap bmap, boolean showFields, boolean bHighRes) {
		// Same as the full overload, with no form data.
		renderPage(context,bmap,showFields,bHighRes, null);

	}


}
