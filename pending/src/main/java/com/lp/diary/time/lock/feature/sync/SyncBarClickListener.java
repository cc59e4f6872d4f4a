/*
 * Click listener shared by two SyncBar targets, chosen by action: 0 toggles the bar's expanded
 * state, and every other value runs the bar's pending error action against its host activity.
 */
package com.lp.diary.time.lock.feature.sync;

import android.view.View;

import com.lp.diary.time.lock.feature.sync.SyncErrorState;

public final class SyncBarClickListener implements View.OnClickListener {
   public final int action;
   public final SyncBar syncBar;

   public SyncBarClickListener(SyncBar bar, int action) {
      this.action = action;
      this.syncBar = bar;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
         case 0:
            SyncBar.toggleExpanded(this.syncBar);
            break;
         default:
            SyncBar bar = this.syncBar;
            androidx.appcompat.app.AppCompatActivity host = bar.hostActivity;
            // With no host activity nothing runs, and the pending error stays set for a later
            // click.
            if(host != null) {
               SyncErrorState errorInfo = bar.errorInfo;
               // The pending error action is consumed once
               if(errorInfo != null) {
                  bar.errorInfo = null;
                  errorInfo.invoke(host);
               }
            }
      }

   }
}
