/*
 * Receives an auth callback Intent and passes its data Uri, or null when there is no Intent, to
 * the handler obtained from ErrorReporter, then finishes at once. onCreate covers a fresh launch
 * and onNewIntent a delivery to an instance that is still running; both do the same work.
 */
package com.lp.diary.time.lock.baidupan;

import auth.BaiduPanAuthHandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.util6.ErrorReporter;

public final class BaiduPanAuthActivity extends Activity {
   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      BaiduPanAuthHandler handler = ErrorReporter.getBaiduPanAuthHandler();
      Intent intent = this.getIntent();
      Uri data;
      if (intent != null) {
         data = intent.getData();
      } else {
         data = null;
      }

      handler.handleBaiduPanAuthCallback(this, data);
      this.finish();
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      ErrorReporter.getBaiduPanAuthHandler().handleBaiduPanAuthCallback(this, intent != null ? intent.getData() : null);
      this.finish();
   }
}
