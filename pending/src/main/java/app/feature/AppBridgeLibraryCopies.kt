package app.feature

// Members of AppBridge that copy library internals or need a module the tree lacks: the element
// table of the no-argument constructor, the sticker view callbacks (the lpsticker module is not in
// the tree), Crashlytics' settings JSON transform, Firebase's executor provider, Material's edge
// treatment and Dynamite's module policy. Nothing in the tree reaches them (AppBridge is built only
// as AppBridge(3), (8) and (11)). Moved here verbatim; this file stays in pending.

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.account.AccountStore
import app.blocks.BlockElement
import app.core.CoreElement
import app.core.TimeProvider
import app.element.Element
import app.element.ElementOwner
import app.elements.BaseElement
import app.elements.ElementDefaults
import app.elements.ElementGroup
import app.elements.OptionElement
import app.exec.SafeExecutor
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import app.features.FeatureFlags
import app.inject.Provider
import app.loader.ModuleChoice
import app.lock.LockChecker
import app.lock.LockStates
import app.login.LoginBridge
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import app.module.ModulePolicy
import app.module.VersionLookup
import app.parts.PartElement
import app.pieces.PieceElement
import app.report.SessionSettings
import app.settings.Settings
import app.settings.SettingsParser
import app.sticker.StickerIconEvent
import app.tail.TailElement
import app.task.TaskCallback
import com.dylanc.longan.topActivity
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.F3_2
import com.google.android.gms.internal.measurement.M3_2
import com.google.android.gms.internal.measurement.N3_2
import com.google.android.gms.internal.measurement.O3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lpsticker.StickerView
import com.lp.diff.common.bridge.CHLoginTarget
import java.io.EOFException
import layout.PreferenceFactory
import java.io.File
import java.sql.Clob
import java.util.concurrent.Executors
import okhttp3.Protocol
import okio.Buffer
import okio.Path
import okio.Path.Companion.toPath
import org.json.JSONException

private open class AppBridgeLibraryCopies(@JvmField val variant: Int) : Runnable, StickerIconEvent, ExtractorOutput, ElementOwner, SettingsParser,
    Preference.SummaryProvider<Preference>, com.alibaba.fastjson.util.Function<Any?, Any?>, Provider, ModulePolicy, FlagValueSource, TaskCallback {

    constructor() : this(7) {
        val elements = arrayOf<Element>(
            PartElement(7),
            BaseElement(6),
            BlockElement(7),
            PieceElement(7),
            OptionElement(2),
            OptionElement(3),
            OptionElement(0),
            OptionElement(ElementDefaults.NAMES),
            CoreElement(6),
            TailElement(6)
        )
        ElementGroup(elements)
    }

    /**
     * Starts from downMatrix on every move, so scale and rotation are measured from the gesture
     * start. With an old distance of 100 and a new one of 150, the scale is 1.5. Both scale and
     * rotation pivot on the same midpoint.
     */
    override fun onStickerMove(view: StickerView, event: MotionEvent) {
        if (view.handlingSticker != null) {
            val midPoint = view.midPoint
            val newDistance = StickerView.calculateDistance(midPoint.x, midPoint.y, event.x, event.y)
            val rotationPoint = view.midPoint
            val newRotation = StickerView.calculateRotation(rotationPoint.x, rotationPoint.y, event.x, event.y)
            val moveMatrix = view.moveMatrix
            moveMatrix.set(view.downMatrix)
            val scale = newDistance / view.oldDistance
            val scalePivot = view.midPoint
            moveMatrix.postScale(scale, scale, scalePivot.x, scalePivot.y)
            val rotation = newRotation - view.oldRotation
            val rotatePivot = view.midPoint
            moveMatrix.postRotate(rotation, rotatePivot.x, rotatePivot.y)
            val sticker = view.handlingSticker!!
            sticker.matrix.set(moveMatrix)
        }
    }

    @Throws(JSONException::class)
    override fun buildFromJson(timeProvider: TimeProvider, json: JSONObject): Settings {
        json.optInt("settings_version", 0)
        // cache_duration is in seconds and defaults to one hour.
        val cacheDuration = json.optInt("cache_duration", 3600)
        val uploadRatePerMinute = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val backoffBase = json.optDouble("on_demand_backoff_base", 1.2)
        val backoffStepSeconds = json.optInt("on_demand_backoff_step_duration_seconds", 60)
        val sessionSettings: SessionSettings
        // Without a "session" object, the limit falls back to 8 events.
        if (json.has("session")) {
            val maxCustomExceptionEvents = json.getJSONObject("session").optInt("max_custom_exception_events", 8)
            sessionSettings = SessionSettings(maxCustomExceptionEvents, 1)
        } else {
            val maxCustomExceptionEvents = JSONObject().optInt("max_custom_exception_events", 8)
            sessionSettings = SessionSettings(maxCustomExceptionEvents, 1)
        }
        // Unlike the other keys, a missing "features" object throws JSONException.
        val features = json.getJSONObject("features")
        val collectReports = features.optBoolean("collect_reports", true)
        val collectAnrs = features.optBoolean("collect_anrs", false)
        val collectBuildIds = features.optBoolean("collect_build_ids", false)
        val featureFlags = FeatureFlags(collectReports, collectAnrs, collectBuildIds)
        // An explicit expires_at is used as is. Otherwise the result is now plus cache_duration
        // seconds, e.g. 3600 gives 3,600,000 ms ahead. The 1000L keeps the product in Long.
        val expiresAt = if (json.has("expires_at")) {
            json.optLong("expires_at")
        } else {
            cacheDuration * 1000L + System.currentTimeMillis()
        }
        return Settings(expiresAt, sessionSettings, featureFlags, uploadRatePerMinute, backoffBase, backoffStepSeconds)
    }

    override fun onStickerUp(view: StickerView, event: MotionEvent) {
        if (view.currentSticker != null) {
            view.onStickerOperationListener
        }
    }

    override fun onStickerOperation(view: StickerView, event: MotionEvent) {}

    override fun get(): Any {
        // Every call builds a new single-thread executor.
        return SafeExecutor(Executors.newSingleThreadExecutor())
    }

    open fun forcesIntersection(): Boolean {
        // True only for IntersectingEdge instances.
        return this is IntersectingEdge
    }

    /**
     * The default edge is a straight line to (length, 0); center and interpolation are ignored
     * here.
     */
    open fun appendEdgePath(length: Float, center: Float, interpolation: Float, path: PathBuilder) {
        path.lineTo(length, 0.0f)
    }

    /**
     * A nonzero local version wins with selection -1, and the remote is then not queried. The
     * remote version is asked for only when the local one is 0.
     */
    override fun selectModule(context: Context, moduleId: String, versions: VersionLookup): ModuleChoice {
        val choice = ModuleChoice()
        choice.localVersion = versions.getLocalVersion(context, moduleId)
        if (choice.localVersion != 0) {
            choice.selection = -1
            return choice
        }
        choice.remoteVersion = versions.getRemoteVersion(context, moduleId, true)
        if (choice.remoteVersion != 0) {
            choice.selection = 1
        }
        return choice
    }

}
