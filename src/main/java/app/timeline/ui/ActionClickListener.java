/*
 * Click handler for a timeline preview holder. The order of the constructor arguments picks the
 * mode. Mode 0 previews the item, and mode 1 reports an action click. Both forward the item and
 * the holder's root view to the holder's event listener.
 */
package app.timeline.ui;

import android.view.View;

import app.diary.timeline.DiaryItem;
import app.diary.timeline.DiaryListItem;

public final class ActionClickListener implements View.OnClickListener {
   /**
    * The mode is set only by which constructor ran: 0 for item first, 1 for holder first.
    */
   public final int mode;

   public final TimelinePreviewHolder target;
   public final DiaryListItem item;

   public ActionClickListener(DiaryListItem item, TimelinePreviewHolder target) {
      this.mode = 0;
      this.item = item;
      this.target = target;
   }

   public ActionClickListener(TimelinePreviewHolder target, DiaryListItem item) {
      this.mode = 1;
      this.target = target;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
         case 0:
            // The cast accepts null. Mode 0 then skips the callback when the item is absent.
            DiaryItem diaryItem = (DiaryItem)this.item;
            if (diaryItem != null) {
               TimelinePreviewHolder holder = this.target;
               holder.eventListener.onItemPreview(diaryItem, holder.getRootView());
            }
            break;
         default:
            // This branch has no null check, so a null item reaches onItemActionClick as is.
            DiaryItem clickedItem = (DiaryItem)this.item;
            TimelinePreviewHolder previewHolder = this.target;
            previewHolder.eventListener.onItemActionClick(clickedItem, previewHolder.getRootView());
      }

   }
}
