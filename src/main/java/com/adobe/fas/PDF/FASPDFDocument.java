/*
 * PDF document backed by Android's PdfRenderer and saved to and from JSON with Gson. open checks
 * the file header, creates the renderer under a lock shared by all documents and records the page
 * count. Pages are created on demand and cached by page number. toJson and fromJSon share one
 * lazily built Gson that serializes the document and its pages as an object graph, including only
 * fields marked @Since 1.0 or lower.
 */
package com.adobe.fas.PDF;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.SizeF;

import com.adobe.fas.DataStorage.FASDocument;
import com.adobe.fas.DataStorage.FASPage;
import com.adobe.fas.Util.FASTypeAdapterForSizeF;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.google.gson.graph.GraphAdapterBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FASPDFDocument extends FASDocument {
	private static transient Gson sGson = null;
	/**
	 * One lock for every document. FASPDFPage takes it before the document's own monitor whenever
	 * it calls the renderer.
	 */
	private static final transient Object sLockObject = new Object();
	@Since(1.0) @SerializedName("pages") private HashMap<Integer, FASPDFPage> mPages = null;
	@Since(1.0) @SerializedName("num_pages") private int mNumPages = -1; //-1 means unitialized, 0+ means initialized
	/**
	 * Transient, so it is not serialized: a document restored by fromJSon has no renderer until
	 * open is called.
	 */
	private transient PdfRenderer mRenderer = null;

	public FASPDFDocument(String docPath) {
		super(docPath);
		mPages = new HashMap<Integer, FASPDFPage>();
	}
	
	@Override
	public void open(String docPath) throws IOException {
		super.open(docPath);
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(docPath), ParcelFileDescriptor.MODE_READ_ONLY);
		if (isValidPDF(pfd) == false) {
			if (pfd != null)
				pfd.close();
			// A file that does not start with the PDF header is rejected as an IOException, and
			// its descriptor is closed first.
			throw new IOException();
		}
		synchronized (sLockObject) {
			try {
				mRenderer = new PdfRenderer(pfd);
			} catch(Exception ex) {
				if (pfd != null)
					pfd.close();
				// The renderer's error is replaced by a plain IOException without a cause, and the
				// descriptor is closed.
				throw new IOException();
			}
			// After this, getPage accepts numbers 0 to count-1.
			mNumPages = mRenderer.getPageCount();
		}
	}
	
	@Override
	public void close() {
		super.close();
		if (mRenderer != null) {
			mRenderer.close();
			mRenderer = null;
		}
	}
	
	public static Object getLockObject() {
		return sLockObject;
	}
		
	@Override
	public FASPage getPage(int pageNumber) {
		FASPDFPage page = null;
		// Returns null out of range and before open, when mNumPages is -1. Example: with 3 pages,
		// getPage(3) returns null, and the first getPage(2) creates and caches the page.
		if ((pageNumber < mNumPages) && (pageNumber >= 0)) {
			page = mPages.get(pageNumber);
			if (page == null) {
				page = new FASPDFPage(pageNumber, this);
				mPages.put(pageNumber, page);
			}
		}
		return page; 
	}
	
	public PdfRenderer getRenderer() {
		return mRenderer;
	}
	
	@Override
	public int getNumPages() {
		return mNumPages;
	}

	@Override
	public String toJson() {
		initGson();
		return sGson.toJson(this);
	}
	
	public static FASPDFDocument fromJSon(String fasFileContent) throws IOException {
		initGson();
		return sGson.fromJson(fasFileContent, FASPDFDocument.class);
	}

	private static void initGson() {
		if (sGson == null) {
			GsonBuilder builder = new GsonBuilder();
			// The graph adapter writes references for shared objects, so the page-to-document back
			// links serialize without infinite recursion.
			GraphAdapterBuilder graphAdapterBuilder = new GraphAdapterBuilder()
				.addType(FASDocument.class)
				.addType(FASPDFDocument.class)
				.addType(FASPage.class)
				.addType(FASPDFPage.class);
			graphAdapterBuilder.registerOn(builder);
			builder.registerTypeAdapter(SizeF.class, new FASTypeAdapterForSizeF());

			sGson = builder
				.setVersion(1.0)
				.create();
		}
	}

	/**
	 * True only if the first four bytes read are '%', 'P', 'D', 'F'. A shorter file or a read
	 * error gives false.
	 */
	private boolean isValidPDF(ParcelFileDescriptor pfd){
		boolean isPDF = false;
		InputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor());
		try {
			byte[] bufferHeaderBytes = new byte[4];
			int bytesRead = fileInputStream.read(bufferHeaderBytes);
			if(bytesRead == 4) {
				if (bufferHeaderBytes[0] == '%'  &&
						bufferHeaderBytes[1] == 'P'  &&
						bufferHeaderBytes[2] == 'D'  &&
						bufferHeaderBytes[3] == 'F') {
					isPDF = true;
				}
			}
		} catch (IOException ex) {

		}
		return isPDF;
	}
}
