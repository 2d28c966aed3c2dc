package com.adobe.fas.PDF;

public class FASPDFLibDocFactory {
	public static FASIPDFLibDoc createPDFLibDoc() {
		return new FASPDFjetDoc();
	}
}
