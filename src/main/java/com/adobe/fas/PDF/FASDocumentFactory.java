/*
 * Static entry points that build PDF-backed documents, from a file path or from saved JSON, and
 * the pages that belong to them.
 */
package com.adobe.fas.PDF;

import com.adobe.fas.DataStorage.FASDocument;
import com.adobe.fas.DataStorage.FASPage;

import java.io.IOException;

public class FASDocumentFactory {
	public static FASDocument createDocument(String docPath) throws IOException {
		return new FASPDFDocument(docPath);
	}
	public static FASDocument createDocumentFromJson(String docAsJson) throws IOException {
		return FASPDFDocument.fromJSon(docAsJson);
	}

	public static FASPage createPage(int pageNumber, FASDocument document) {
		// The document must be a FASPDFDocument; any other FASDocument throws ClassCastException.
		return new FASPDFPage(pageNumber, (FASPDFDocument)document);
	}
}
