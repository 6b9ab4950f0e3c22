/*
 * Creates one page object per index up front, so the count stays fixed and getPage returns that
 * same object on each call.
 */
package org.melrodex.core.models;

import org.melrodex.droids.mupdf.codec.MuPdfPage;

/**
 * The opened issue: its PDF file and its pages.
 */
public class DocumentModel {

	public final String fileName;
	private final MuPdfPage[] pages;

	public DocumentModel(String fileName, int pageCount) {
		this.fileName = fileName;
		pages = new MuPdfPage[pageCount];
		for (int i = 0; i < pageCount; i++)
			pages[i] = new MuPdfPage(i);
	}

	public int getPageCount() {
		return pages.length;
	}

	public MuPdfPage getPage(int index) {
		// An index outside 0 to count minus 1 throws.
		return pages[index];
	}
}
