/*
 * Adapts one wrapped object to whichever interface a caller needs by forwarding each call to it.
 * The int constructor builds that object itself instead of taking it from the caller.
 */
package app.wrap;

import app.callback2.PageLifecycleListener;
import app.measurement.TaskDispatcher;
import androidx.core.view.ViewCompat;
import kotlin.jvm.functions.Function1;
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;

import android.content.pm.PackageInfo;
import android.media.Image;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Serves several callback roles. Each method casts target to the type it needs, so calling a
 * method that does not match the constructor's argument throws ClassCastException. The roles
 * built on library internals (Firebase measurement, CameraX, Material insets) are in
 * CallbackHolderLibraryCopies.java.
 */
public class CallbackHolder implements PageLifecycleListener {
    /**
     * Set once by whichever constructor runs, and cast at every use.
     */
    public final Object target;

    public CallbackHolder(Object analytics) {
        this.target = analytics;
    }

    /**
     * The value 7 creates a TaskDispatcher with the same code; any other value stores the
     * ExtraCroppingQuirk that DeviceQuirks reports for the device.
     */
    public CallbackHolder(int i) {
        switch (i) {
            case 7:
                this.target = new TaskDispatcher(7);
                break;
            default:
                this.target = (ExtraCroppingQuirk) DeviceQuirks.get(ExtraCroppingQuirk.class);
                break;
        }
    }

    /**
     * partList is not read. The callback receives true exactly when actionList has no entries, and
     * a null actionList throws NullPointerException.
     */
    public void notifyEmptyState(ArrayList partList, ArrayList actionList) {
        Boolean boolIsEmpty = actionList.isEmpty();
        ((Function1) this.target).invoke(boolIsEmpty);
    }

    /**
     * Pixel stride is the distance in bytes between adjacent pixel samples within a row of this
     * plane.
     */
    public int getPixelStride2() {
        return ((Image.Plane) this.target).getPixelStride();
    }

    /**
     * Row stride is the distance in bytes between the starts of consecutive rows, and it may
     * exceed the width times the pixel stride because of row padding.
     */
    public int getRowStride2() {
        return ((Image.Plane) this.target).getRowStride();
    }

    /**
     * Starting the page closes the wrapped PicShareActivity at once.
     */
    @Override
    public void onStart() {
        PicShareActivity owner = (PicShareActivity) this.target;
        owner.finish();
    }

    /**
     * Stopping needs no action.
     */
    @Override
    public void onStop() {
    }

    public ByteBuffer getBuffer2() {
        return ((Image.Plane) this.target).getBuffer();
    }

}
