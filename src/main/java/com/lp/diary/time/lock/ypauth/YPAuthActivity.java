/*
 * Activity that receives cloud drive authorization callbacks. Creation and every non-null new
 * intent both lead to handleAuthIntent, which launches an AliPanAuthCallback coroutine in the
 * activity's lifecycle scope.
 */
package com.lp.diary.time.lock.ypauth;

import app.cloud.auth.AliPanAuthCallback;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;


public final class YPAuthActivity extends AppCompatActivity {
    /**
     * Set on the first handling and never cleared here, so any later intent delivered to this
     * instance is only logged and ignored.
     */
    public boolean handlingAuthIntent;

    public final void handleAuthIntent() {
        if (this.handlingAuthIntent) {
            Log.i("CloudDrive", "YPAuthActivity 已在处理授权回调，忽略重复 Intent");
            return;
        }
        this.handlingAuthIntent = true;
        Log.i("CloudDrive", "YPAuthActivity handleAuthIntent fetchToken");
        // Because the coroutine runs in the lifecycle scope, it is cancelled if the activity is
        // destroyed before it finishes.
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(this), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new AliPanAuthCallback(this).invoke(continuation));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handleAuthIntent();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // setIntent comes first, so getIntent returns the new intent while it is being handled.
        setIntent(intent);
        handleAuthIntent();
    }
}
