/*
 * Passes a content source and PDF name unchanged to BaseContentController and adds no behaviour of
 * its own.
 */
package app.ui.adapter;

import content.BaseContentController;
import pdf.PdfName;
import source.ContentSource;

public final class ContentController extends BaseContentController {
    public ContentController(ContentSource contentSource, PdfName pdfName) {
        super(contentSource, pdfName);
    }
}
