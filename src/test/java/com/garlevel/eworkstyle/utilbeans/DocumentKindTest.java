package com.garlevel.eworkstyle.utilbeans;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import webtest.Content;
import webtest.WebAppServer;

/** What kind a document file is: the pages and type of a PDF, the viewer of a document. */
public class DocumentKindTest {
	@Test
	public void imagePdfIsAnImageDocumentWhereTheCabinetChecksPdfs() throws Exception {
		WebAppServer.client();
		File pdf = Content.pdf(2);
		PDFProperties checked = new PDFProperties(pdf.getPath(), "docscab");
		assertEquals(2, checked.getPageCount());
		assertEquals('I', checked.getPDFType());
		// The same file is not an image PDF for another cabinet, so the PDF type depends on the
		// cabinet.
		assertEquals('N', new PDFProperties(pdf.getPath(), "othercab").getPDFType());
	}

	@Test
	public void viewerOfTheSettingsShowsEveryDocument() throws Exception {
		WebAppServer.client();
		// A tif image document opens in the viewer the settings name.
		assertEquals("NEWGENViewer", new ViewerType().getViewerType("tif", "I"));
	}
}
