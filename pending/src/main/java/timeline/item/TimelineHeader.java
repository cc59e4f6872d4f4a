/*
 * Subclass of TimelineItem that adds nothing and passes dictionary and data straight through.
 */
package timeline.item;

import app.common.util.ItemData;

import pdf.PdfDictionary;

public final class TimelineHeader extends TimelineItem {
   public TimelineHeader(PdfDictionary dictionary, ItemData data) {
      super(dictionary, data);
   }
}
