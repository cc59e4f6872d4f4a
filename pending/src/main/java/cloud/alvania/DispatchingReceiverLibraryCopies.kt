package cloud.alvania

// DispatchingReceiver kinds 2-4, the audio else branch and the MeasurementRuntime constructor: copies
// of library receivers (media3 NetworkTypeObserver, WorkManager's charging/battery/storage constraint
// trackers, Play services measurement, media3 AudioCapabilitiesReceiver). Nothing in the tree builds
// these kinds except G_2 tag 8, itself an unbuilt copy; moved here verbatim and
// kept in pending.

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.measurement.FlagRegistry
import com.google.android.gms.internal.measurement.D3_2
import app.common.util.AppContextProvider
import layout.PreferenceFactory
import app.measurement.MeasurementRuntime
import audio.AudioCapabilitySupport
import audio.AudioCapabilityWatcher
import trackers.BatteryLevelTracker
import trackers.ChargingTracker
import trackers.DeviceStateTracker
import trackers.StorageTracker
import java.util.concurrent.Executor

private class DispatchingReceiverLibraryCopies(
    @JvmField val kind: Int,
    @JvmField val payload: Any,
) : BroadcastReceiver() {

    /**
     * Binds a MeasurementRuntime payload to KIND_MEASUREMENT, so the cast in that branch holds for
     * receivers built through this constructor.
     */
    constructor(runtime: MeasurementRuntime) : this(KIND_MEASUREMENT, runtime)

    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            KIND_EXECUTOR -> {
                ((payload as androidx.media3.common.util.p_2).c as Executor)
                    .execute(androidx.camera.core.impl.G_2(this, 9, context))
            }

            KIND_DEVICE_STATE -> {
                val tracker = payload as DeviceStateTracker
                when (tracker.trackerType) {
                    0 -> {
                        // A null intent throws here, while a null action returns without logging.
                        val action = intent!!.action ?: return
                        androidx.work.u_2.d().a(ChargingTracker.TAG, "Received $action")
                        when (action) {
                            "android.intent.action.ACTION_POWER_CONNECTED" -> tracker.setState(true)
                            "android.intent.action.ACTION_POWER_DISCONNECTED" -> tracker.setState(false)
                            "android.os.action.CHARGING" -> tracker.setState(true)
                            "android.os.action.DISCHARGING" -> tracker.setState(false)
                        }
                        return
                    }
                    // Battery low maps to false and okay to true. Other actions are logged and
                    // ignored.
                    1 -> {
                        if (intent!!.action == null) return
                        androidx.work.u_2.d().a(BatteryLevelTracker.TAG, "Received ${intent.action}")
                        when (intent.action) {
                            "android.intent.action.BATTERY_LOW" -> tracker.setState(false)
                            "android.intent.action.BATTERY_OKAY" -> tracker.setState(true)
                        }
                    }
                    else -> {
                        // Every trackerType other than 0 and 1 is treated as storage.
                        if (intent!!.action == null) return
                        androidx.work.u_2.d().a(StorageTracker.TAG, "Received ${intent.action}")
                        when (intent.action) {
                            "android.intent.action.DEVICE_STORAGE_LOW" -> tracker.setState(false)
                            "android.intent.action.DEVICE_STORAGE_OK" -> tracker.setState(true)
                        }
                    }
                }
            }

            KIND_MEASUREMENT -> {
                val runtime = payload as MeasurementRuntime
                // A null intent or null action is logged as an error and otherwise ignored.
                if (intent == null) {
                    val logger = runtime.logger
                    MeasurementRuntime.checkInitialized(logger)
                    logger.error.log("App receiver called with null intent")
                } else {
                    val action = intent.action
                    if (action == null) {
                        val logger = runtime.logger
                        MeasurementRuntime.checkInitialized(logger)
                        logger.error.log("App receiver called with null action")
                    } else {
                        when (action) {
                            "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                                D3_2.a()
                                // Trigger work is posted only when this flag is on. Batch work
                                // below is posted unconditionally.
                                if (runtime.config.isFlagEnabled(null, FlagRegistry.triggerNotificationsFlag)) {
                                    val logger = runtime.logger
                                    MeasurementRuntime.checkInitialized(logger)
                                    logger.verbose.log("App receiver notified triggers are available")
                                    val scheduler = runtime.scheduler
                                    MeasurementRuntime.checkInitialized(scheduler)
                                    scheduler.post(androidx.core.widget.b_2(24, runtime))
                                }
                            }
                            "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                                val logger = runtime.logger
                                MeasurementRuntime.checkInitialized(logger)
                                logger.verbose.log("[sgtm] App Receiver notified batches are available")
                                val scheduler = runtime.scheduler
                                MeasurementRuntime.checkInitialized(scheduler)
                                scheduler.post(androidx.core.widget.b_2(23, this))
                            }
                            else -> {
                                val logger = runtime.logger
                                MeasurementRuntime.checkInitialized(logger)
                                logger.error.log("App receiver called with unknown action")
                            }
                        }
                    }
                }
            }

            else -> {
                // The sticky broadcast replayed at registration is skipped, so the watcher only
                // sees changes after it registered.
                if (isInitialStickyBroadcast) return
                val watcher = payload as AudioCapabilityWatcher
                watcher.onCapabilitiesChanged(
                    AudioCapabilitySupport.fromIntent(context, intent, watcher.attributes, watcher.routedDevice)
                )
            }
        }
    }

    companion object {
        private const val KIND_EXECUTOR = 2
        private const val KIND_DEVICE_STATE = 3
        private const val KIND_MEASUREMENT = 4
    }
}
