/*
 * A PDF object typed with the TIMELINE_ITEM name. It wraps the given dictionary and keeps an
 * ItemData payload in a final field.
 */
package timeline.item;

import app.common.util.ItemData;

import pdf.PdfDictionary;
import pdf.PdfName;

import pdfobjects.PdfObjectBase;

public class TimelineItem extends PdfObjectBase {
   public final ItemData data;

   public TimelineItem(PdfDictionary dictionary, ItemData data) {
      super(dictionary, PdfName.TIMELINE_ITEM);
      this.data = data;
   }
}
