package app.wrap;

import app.callback2.PageLifecycleListener;
import app.measurement.AnalyticsCore;
import app.measurement.DeepLinkContext;
import app.measurement.Logger2;
import app.measurement.PreviewState;
import app.measurement.UnitAction;
import app.util5.AnalyticsResult;
import app.view.RestoreFiles;
import app.view.ViewListener;
import camera.surface.AppLogger;
import futures.ErrorListener;
import listeners.OnEventListener;
import lists.ListChangeListener;
import androidx.camera.core.impl.P_2;
import androidx.camera.core.impl.w0_2;
import com.google.android.gms.internal.measurement.T_2;
import com.google.android.gms.internal.measurement.e0_2;
import com.google.android.gms.internal.measurement.h0_2;

import android.content.pm.PackageInfo;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Objects;

// CallbackHolder's roles built on library internals that no app call site constructs: Firebase
// measurement (AnalyticsCore, UnitAction, DeepLinkContext, h0_2 event listeners, the Install
// Referrer check), a CameraX future callback and w0_2.n(), and Material's CollapsingToolbarLayout
// insets listener (its private field C). Their types exist nowhere in the tree. Moved verbatim;
// this file stays in pending.
abstract class CallbackHolderLibraryCopies implements PreviewState, w0_2, ErrorListener, ListChangeListener, PageLifecycleListener, ViewListener {
    public final Object target;

    public CallbackHolderLibraryCopies(AnalyticsCore core) {
        // Keeps the core's delegate, not the core itself.
        this.target = core.delegate;
    }

    public CallbackHolderLibraryCopies(UnitAction action) {
        // A null action fails here rather than at first use.
        Objects.requireNonNull(action);
        this.target = action;
    }

    public void addEventListener(OnEventListener listener) {
        h0_2 receiver = (h0_2) this.target;
        // getClass() throws at once if target is null.
        receiver.getClass();
        ArrayList allowlist = receiver.c;
        e0_2 listener2;
        // The duplicate scan and the add share one lock, so two threads cannot both register the
        // same listener.
        synchronized (allowlist) {
            for (int i = 0; i < allowlist.size(); i++) {
                // Matched by equals against the first element of each stored pair. A match logs a
                // warning and returns without registering again.
                if (listener.equals(((Pair) allowlist.get(i)).first)) {
                    Log.w("FA", "OnEventListener already registered.");
                    return;
                }
            }
            // The wrapper is stored with the original, so the direct path and the fallback path
            // register the same wrapper.
            listener2 = new e0_2(listener);
            allowlist.add(new Pair(listener, listener2));
        }
        // When f is set, registration is tried on the calling thread first. Any of the listed
        // exceptions falls through to the task below.
        if (receiver.f != null) {
            try {
                receiver.f.registerOnMeasurementEventListener(listener2);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                Log.w("FA", "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        // Reached when f is null or the direct call threw; the registration is handed to
        // receiver.a as a T_2 task.
        receiver.a(new T_2(receiver, listener2));
    }

    public boolean isPlayStoreCompatible() {
        DeepLinkContext source = (DeepLinkContext) this.target;
        try {
            PackageManagerWrapper currentPackageManager = AnalyticsResult.getPackageManager(source.context);
            if (currentPackageManager == null) {
                Logger2 logger = source.logger;
                DeepLinkContext.requireInitialized(logger);
                logger.warn.log("Failed to get PackageManager for Install Referrer Play Store compatibility check");
                return false;
            }
            PackageInfo packageInfo = currentPackageManager.a(128, "com.android.vending");
            int versionCode = packageInfo.versionCode;
            // Compatible only when the version code is at least 80837300. Any exception during the
            // lookup is logged and yields false.
            return versionCode >= 80837300;
        } catch (Exception exception) {
            Logger2 logger2 = source.logger;
            DeepLinkContext.requireInitialized(logger2);
            logger2.warn.log(exception, "Failed to retrieve Play Store version for Install Referrer");
            return false;
        }
    }

    @Override
    public void onResult(Object result) {
        // Apart from the cast, the result is not read; success simply runs the target.
        Void voidResult = (Void) result;
        ((AppLogger) this.target).run();
    }

    @Override
    public void onFailure(Throwable th) {
    }

    @Override
    public void logErrorEvent(String observer, String eventCode, Bundle bundle) {
        // TextUtils.isEmpty treats null as empty. An empty observer logs an "_err" event under
        // "auto" stamped with the current time; any other observer throws.
        if (TextUtils.isEmpty(observer)) {
            UnitAction bridge = (UnitAction) this.target;
            DeepLinkContext measurement = (DeepLinkContext) bridge.host;
            // getClass() only forces a null check on the clock; the timestamp comes from
            // System.currentTimeMillis.
            measurement.clock.getClass();
            bridge.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis());
            return;
        }
        UnitAction bridge2 = (UnitAction) this.target;
        bridge2.getClass();
        throw new IllegalStateException("Unexpected call on client side");
    }

    @Override
    public P_2 n() {
        return (P_2) this.target;
    }

    @Override
    public RestoreFiles onApplyWindowInsets(View v, RestoreFiles insets) {
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) this.target;
        RestoreFiles nullableInsets;
        // Insets are kept only when the toolbar fits system windows; otherwise null is stored.
        if (collapsingToolbar.getFitsSystemWindows()) {
            nullableInsets = insets;
        } else {
            nullableInsets = null;
        }
        // Layout is requested only when the stored insets change, so repeated identical insets
        // cause no extra pass.
        if (!Objects.equals(collapsingToolbar.C, nullableInsets)) {
            collapsingToolbar.C = nullableInsets;
            collapsingToolbar.requestLayout();
        }
        // Returns insets.impl.consumed() whether or not the insets were stored.
        return insets.impl.consumed();
    }
}
