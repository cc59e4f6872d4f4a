/*
 * Runs one of four lookups chosen by kind, which each constructor fixes along with the source and
 * argument objects that call() later casts back. Kind 0 returns an id string, loading and caching
 * its record on first use and falling back to a fixed string, or to the empty string on failure.
 * Kinds 6 and 7 first make the measurement core ready, then query by app id or wrap the app's
 * bundle in a zzao. Any other kind returns an app instance id only when two consent checks pass,
 * and null otherwise.
 */
package app.data.query;

import T6.t_2;

import collections.ListUtils;

import android.content.Context;

import com.google.android.gms.measurement.internal.zzao;
import com.google.android.gms.measurement.internal.zzjk;
import com.google.android.gms.measurement.internal.zzr;

import app.measurement.AnalyticsCore;
import app.measurement.AnalyticsSession;
import app.measurement.ConsentSettings;
import app.measurement.MeasurementHost;

import app.util6.ArchiveUtils;

import utdid.UtdidInfo;

import sdk.SdkContext;

import text.StringChecks;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * A single Callable whose kind picks the work. Kind 0 looks up an id. Kinds 6 to 8 are measurement
 * lookups, and kind 8 and any other value fall into the last branch. The Room queries that were
 * merged in here as kinds 1 to 5 are DaoQueryCallable.
 */
public final class DatabaseQueryCallable implements Callable {
    // selects which query or lookup call() runs
    public final int kind;
    /**
     * source is the SdkContext for kind 0, a MeasurementHost for kinds 6 and 7, and an
     * AnalyticsCore for kind 8; argument is a Context, an app id String or a zzr carrying the app
     * id.
     */
    public final Object source;
    public final Object argument;

    /**
     * A null context is allowed: call() then only uses a record already cached in ListUtils, and
     * otherwise returns the fallback id.
     */
    public DatabaseQueryCallable(SdkContext sdkContext, Context context) {
        this.kind = 0;
        this.argument = context;
        this.source = sdkContext;
    }

    public DatabaseQueryCallable(MeasurementHost measurementHost, zzr metadata) {
        this.kind = 7;
        this.argument = metadata;
        Objects.requireNonNull(measurementHost);
        this.source = measurementHost;
    }

    public DatabaseQueryCallable(MeasurementHost measurementHost, String appId) {
        this.kind = 6;
        this.argument = appId;
        Objects.requireNonNull(measurementHost);
        this.source = measurementHost;
    }

    public DatabaseQueryCallable(AnalyticsCore analyticsCore, zzr metadata) {
        this.kind = 8;
        this.argument = metadata;
        Objects.requireNonNull(analyticsCore);
        this.source = analyticsCore;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                try {
                    UtdidInfo info;
                    Context context = (Context) this.argument;
                    // Locking on the ListUtils class makes the read, load and store one step, so
                    // two callers in this block cannot both load and overwrite the cache.
                    synchronized (ListUtils.class) {
                        info = ListUtils.cachedInfo;
                        if (info == null && context != null) {
                            info = ListUtils.loadInfo(context);
                            ListUtils.cachedInfo = info;
                        }
                    }
                    // fallback id when no usable one is available
                    return (info == null || StringChecks.isEmpty((String) info.utdid)) ? "ffffffffffffffffffffffff" : (String) info.utdid;
                } catch (Throwable th) {
                    // Any Throwable, a failed load included, is logged by its class name and
                    // turned into the empty string, which differs from the fallback id.
                    ArchiveUtils.logEvent((SdkContext) this.source, "third", "GetUtdidEx", th.getClass().getName());
                    return "";
                }
            case 6: {
                MeasurementHost measurementHost = (MeasurementHost) this.source;
                measurementHost.core.ensureReady();
                AnalyticsSession analyticsSession = measurementHost.core.session;
                AnalyticsCore.checkInitialized(analyticsSession);
                return analyticsSession.queryByAppId((String) this.argument);
            }
            case 7: {
                MeasurementHost measurementHost = (MeasurementHost) this.source;
                measurementHost.core.ensureReady();
                String appId = ((zzr) this.argument).a_4;
                return new zzao(measurementHost.core.getBundle(appId));
            }
            default: {
                zzr metadata = (zzr) this.argument;
                String appId = metadata.a_4;
                t_2.g(appId);
                AnalyticsCore analyticsCore = (AnalyticsCore) this.source;
                // Both the stored consent for the app id and the consent parsed from metadata.s
                // must grant analytics storage; && skips the parse when the stored consent already
                // denies it.
                if (analyticsCore.getConsent(appId).isGranted(zzjk.ANALYTICS_STORAGE) && ConsentSettings.parse(100, metadata.s).isGranted(zzjk.ANALYTICS_STORAGE)) {
                    return analyticsCore.getAppInfo(metadata).getAppInstanceId();
                }
                analyticsCore.getMonitor().warning.log("Analytics storage consent denied. Returning null app instance id");
                return null;
            }
        }
    }
}
