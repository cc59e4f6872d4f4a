package androidx.work.impl.model

import androidx.appcompat.view.ActionMode.Callback as ActionModeCallback
import androidx.appcompat.view.ActionMode as ActionModeHandle
import actions.NoticeAction
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Paint
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.core.ProcessingException
import androidx.camera.core.impl.CameraCaptureMetaData
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.utils.ExifData
import androidx.fragment.app.FragmentManager
import androidx.work.impl.WorkDatabase_Impl
import garrofen.client.ApiRequest
import app.common.util.AppContextProvider
import backends.BackendContextFactory
import backends.MetadataBackends
import net.lingala.zip4j.model.ExcludeFileFilter as BackupFileFilter
import androidx.viewbinding.ViewBinding as RootBinding
import callbacks.DialogCallback
import callbacks.ExportFileCallback
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.gms.measurement.internal.zzoh
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.common.util.concurrent.FutureCallback
import com.google.firebase.crashlytics.internal.persistence.FileStore
import com.lp.common.core.bean.MyResult
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.BackupProgressReporter as BackupProgressListener
import com.lp.diary.time.lock.feature.backup.BackupActivityRunnable as BackupRefreshTask
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus
import app.media.util.FileMoveUtils
import com.squareup.moshi.JsonAdapter
import common.ChildManagersNode
import app.common2.PrefsStore as PrefStore
import confirm.ConfirmCallbacks
import confirm.ConfirmClickListener
import confirm.ConfirmContentBinder
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import events.BackupEvents
import events.ExportEvent
import glidemanager.LifecycleRemovalListener
import glidemanager.LifecycleWrapper
import com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory as ManagerFactory
import com.bumptech.glide.util.Util as ThreadChecks
import graphics.DrawingDelegate
import graphics.DrawingHost
import graphics.PaintInitializer
import com.google.api.client.json.gson.GsonFactory as GsonParserFactory
import com.google.api.client.util.Base64
import com.google.api.client.util.Preconditions
import holders.ProcessorHolder
import okhttp3.Callback as HttpCallback
import okhttp3.Response as HttpResponse
import okhttp3.Call as HttpCall
import inject.FixedInstance
import inject.InstanceProvider
import inject.ValueProvider
import com.google.api.client.json.JsonFactory as JsonParserFactory
import kotlinx.coroutines.flow.MutableStateFlow
import app.util5.AppUtils as LayerExtensions
import locale.LanguageKeys
import app.backup2.LocalBackupState as LocalBackupInfo
import app.backup2.LocalBackupManager
import localization.AssetSource
import localization.LocalizationConfig
import logging.LogUtil
import measurement.ContextFactoryProvider
import measurement.MeasurementFlags
import measurement.MeasurementFrontend
import measurement.MeasurementLogger
import measurement.MeasurementService
import measurement.RetryTask
import org.json.JSONObject
import per.goweii.layer.dialog.DialogLayer
import processing.OutputConfig
import processing.OutputSurface
import processing.SurfaceConsumer
import providers.DependencyProvider
import runtime.RuntimeComponent
import runtime.RuntimeConfig
import layout.PreferenceFactory
import support.SupportUtils
import app.util6.ErrorReporter
import app.toast.ToastHelper as ToastUtils
import uiplatform.PlatformChecks
import uiplatform.PlatformHost
import uisession.SessionHandle
import uisession.SessionState
import app.util.Helpers
import androidx.core.view.ViewCompat
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.BufferUnderflowException
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.min

// l_2 members that copy library internals, moved verbatim (stay in pending):
// Firebase measurement's trigger-URI registration (the MeasurementFrontend constructor, G, onSuccess,
// onFailure(Throwable)), CameraX/Compose/Material helpers (the DrawingHost, k_2 and no-argument
// constructors), Firebase datatransport's runtime factory (get), AppCompat's action-mode callback
// wrapper (onCreateActionMode .. onDestroyActionMode), Crashlytics' marker file (u), the camera
// session lock (v) and Glide's lifecycle tree (z). l_2 is built only as l_2(o, 11, o1) and
// l_2(assetSource, b1); nothing calls these members.
private abstract class l_2LibraryCopies : FutureCallback<Any?>, ActionModeCallback, InstanceProvider {
	val a: Int
	var b: Any? = null
	var c: Any? = null

	constructor(c1: MeasurementFrontend?, b1: zzoh) {
		a = 22
		b = b1
		// Throws NullPointerException for a null frontend, before any field that reads it is set.
		Objects.requireNonNull(c1)
		c = c1
	}

	constructor(c1: DrawingHost) {
		a = 21
		c = c1
		val paintHolder = lazy(PaintInitializer.create)
		b = paintHolder
		(paintHolder.value as Paint).style = Paint.Style.STROKE
	}

	constructor() {
		a = 14
		val flow = MutableStateFlow<Pair<Int, Boolean?>>(Pair(Int.MIN_VALUE, null))
		b = flow
		c = androidx.datastore.core.s_2(2, flow)
	}

	constructor(b1: androidx.compose.ui.platform.k_2) {
		a = 2
		b = b1
		c = Any()
	}

	fun G() {
		val service = (c as MeasurementFrontend).service as MeasurementService
		val state = service.persistedState
		MeasurementService.checkStateReady(state)
		val array = state.getUriSources()
		val trigger = b as zzoh
		// Writes the trigger's entry into the shared source map. A second trigger with the same
		// key replaces the earlier timestamp.
		array.put(trigger.c, trigger.b)
		val state2 = service.persistedState
		MeasurementService.checkStateReady(state2)
		// Copies the map into two parallel arrays, so sources[i] and timestamps[i] always belong
		// to the same entry.
		val sources = IntArray(array.size())
		val timestamps = LongArray(array.size())
		for (i in 0 until array.size()) {
			sources[i] = array.keyAt(i)
			timestamps[i] = array.valueAt(i) as Long
		}
		val bundle = Bundle()
		bundle.putIntArray("uriSources", sources)
		bundle.putLongArray("uriTimestamps", timestamps)
		state2.uriSourcesBundle.set(bundle)
	}

	override fun onSuccess(o: Any?) {
		when (a) {
			5 -> {
				val output = o as OutputSurface
				try {
					((c as ProcessorHolder).processor as SurfaceConsumer).accept(output)
				} catch (e1: ProcessingException) {
					w1_2.o(
						"DualSurfaceProcessorNode",
						"Failed to send SurfaceOutput to SurfaceProcessor.",
						e1
					)
				}
			}

			else -> {
				val c1 = c as MeasurementFrontend
				c1.checkOnWorkerThread()
				// Records the trigger before the delay is reset, so the next URI starts with a 1
				// second delay.
				G()
				c1.registering = false
				c1.retryDelaySeconds = 1
				val logger = (c1.service as MeasurementService).logger
				MeasurementService.checkLoggerReady(logger)
				val appId = (b as zzoh).a_4
				logger.verbose.logWithArg(appId, "Successfully registered trigger URI")
				c1.registerNextTriggerUri()
			}
		}
	}

	override fun get(): Any {
		return when (a) {
			18 -> {
				val context = (b as ValueProvider).get() as Context
				val config = (c as ValueProvider).get() as RuntimeConfig
				RuntimeComponent(context, config)
			}

			else -> {
				val context = (b as FixedInstance).instance as Context
				val o = (c as ContextFactoryProvider).get()
				MetadataBackends(context, o as BackendContextFactory)
			}
		}
	}

	override fun onFailure(e1: Throwable) {
		var i = 2
		when (a) {
			5 -> {
				val targets = (b as OutputConfig).targets
				if (targets == 2 && e1 is CancellationException) {
					w1_2.k("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
				} else {
					w1_2.H(
						"DualSurfaceProcessorNode",
						"Downstream node failed to provide Surface. Target: " + SupportUtils.targetToString(targets),
						e1
					)
				}
			}

			else -> {
				val c1 = c as MeasurementFrontend
				c1.checkOnWorkerThread()
				c1.registering = false
				val b1 = c1.service as MeasurementService
				// 0: retry later, 1: retry with backoff, 2: drop the URI
				if (b1.settings.isEnabled(null, MeasurementFlags.classifyTriggerErrors)) {
					val message = e1.message
					c1.backgroundRestricted = false
					if (message != null) {
						if (e1 !is IllegalStateException && !message.contains("garbage collected")
							&& e1.javaClass.simpleName != "ServiceUnavailableException"
						) {
							if (e1 is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
								i = 3
							}
						} else {
							if (message.contains("Background")) {
								c1.backgroundRestricted = true
							}
							i = 1
						}
					}
				}
				// Shifts the codes 1, 2 and 3 down to 0, 1 and 2. With the flag off, or with a
				// null message, the code stays at 2 and ends as 1, the backoff path.
				i--
				val b2 = b as zzoh
				val logger = b1.logger
				if (i != 0) {
					if (i != 1) {
						MeasurementService.checkLoggerReady(logger)
						val appId = MeasurementLogger.safeValue(b1.identity().getAppId())
						logger.error.logWithArgs("registerTriggerAsync failed. Dropping URI. App ID, Throwable", appId, e1)
						G()
						c1.retryDelaySeconds = 1
						c1.registerNextTriggerUri()
					} else {
						// A retried URI is queued again before the delay check, so it stays
						// pending even when no retry is scheduled.
						c1.getPendingTriggerUris().add(b2)
						if (c1.retryDelaySeconds > (MeasurementFlags.maxTriggerRetryDelay.get(null) as Int)) {
							c1.retryDelaySeconds = 1
							MeasurementService.checkLoggerReady(logger)
							val appId = MeasurementLogger.safeValue(b1.identity().getAppId())
							val error = MeasurementLogger.safeValue(e1.toString())
							logger.warn.logWithArgs(
								"registerTriggerAsync failed. May try later. App ID, throwable",
								appId,
								error
							)
						} else {
							MeasurementService.checkLoggerReady(logger)
							val appId = MeasurementLogger.safeValue(b1.identity().getAppId())
							val delay = MeasurementLogger.safeValue(c1.retryDelaySeconds.toString())
							val error = MeasurementLogger.safeValue(e1.toString())
							logger.warn.logWithThreeArgs(
								"registerTriggerAsync failed. App ID, delay in seconds, throwable",
								appId,
								delay,
								error
							)
							val k = c1.retryDelaySeconds
							if (c1.retryTask == null) {
								c1.retryTask = RetryTask(c1, b1, 1)
							}
							c1.retryTask.schedule(k * 1000L)
							val k1 = c1.retryDelaySeconds
							// The delay doubles after each scheduled retry. With a maximum of 8,
							// retries run after 1, 2, 4 and 8 seconds. At 16 the check above
							// resets the delay to 1 and only logs, with no retry scheduled,
							// although the URI is still queued.
							c1.retryDelaySeconds = k1 + k1
						}
					}
				} else {
					MeasurementService.checkLoggerReady(logger)
					val appId = MeasurementLogger.safeValue(b1.identity().getAppId())
					val error = MeasurementLogger.safeValue(e1.toString())
					logger.warn.logWithArgs(
						"registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
						appId,
						error
					)
					c1.retryDelaySeconds = 1
					c1.getPendingTriggerUris().add(b2)
				}
			}
		}
	}

	override fun onCreateActionMode(b1: ActionModeHandle, c1: android.view.Menu): Boolean {
		val group = (c as androidx.appcompat.app.z_2).C
		ViewCompat.requestApplyInsets(group)
		return (b as ActionModeCallback).onCreateActionMode(b1, c1)
	}

	override fun onPrepareActionMode(b1: ActionModeHandle, c1: android.view.Menu): Boolean {
		return (b as ActionModeCallback).onPrepareActionMode(b1, c1)
	}

	override fun onActionItemClicked(b1: ActionModeHandle, item: android.view.MenuItem): Boolean =
		(b as ActionModeCallback).onActionItemClicked(b1, item)

	override fun onDestroyActionMode(b1: ActionModeHandle) {
		(b as ActionModeCallback).onDestroyActionMode(b1)
		val delegate = c as androidx.appcompat.app.z_2
		if (delegate.y != null) {
			delegate.l.decorView.removeCallbacks(delegate.z)
		}
		if (delegate.x != null) {
			// Cancels any running fade so two animators never drive the bar's alpha at once.
			val previous = delegate.A
			previous?.cancel()
			val animator = ViewCompat.animate(delegate.x)
			animator.alpha(0.0f)
			delegate.A = animator
			animator.setListener(androidx.appcompat.app.o_2(2, this))
		}
		(delegate.n as androidx.appcompat.app.i_2).onSupportActionModeFinished(delegate.w)
		delegate.w = null
		val group = delegate.C
		ViewCompat.requestApplyInsets(group)
		delegate.K()
	}

	fun u() {
		val fileName = b as String
		try {
			val fileStore = c as FileStore
			// An existing marker file is left as it is, and only an IOException is logged.
			File(fileStore.c, fileName).createNewFile()
		} catch (e: IOException) {
			Log.e("FirebaseCrashlytics", "Error creating marker: $fileName", e)
		}
	}

	fun v(): SessionHandle {
		// Locks on the object created in the mode 2 constructor.
		return synchronized(c!!) {
			PlatformChecks.verify(b as androidx.compose.ui.platform.k_2)
			val state = SessionState()
			SessionHandle(state)
		}
	}

	fun z(
		context: Context?,
		b1: com.bumptech.glide.Glide?,
		t1: androidx.lifecycle.Lifecycle?,
		z_: FragmentManager?,
		z1: Boolean
	): com.bumptech.glide.RequestManager {
		ThreadChecks.assertMainThread()
		ThreadChecks.assertMainThread()
		val managers = b as HashMap<Any?, Any?>
		// One manager is cached per lifecycle key. A removal listener is attached only when the
		// manager is created, and z1 starts only a newly created manager.
		val m = managers[t1] as com.bumptech.glide.RequestManager?
		if (m == null) {
			val lifecycle = LifecycleWrapper(t1)
			val treeNode = ChildManagersNode(this, 10, z_)
			val manager = (c as ManagerFactory).build(b1!!, lifecycle, treeNode, context!!)
			managers[t1] = manager
			lifecycle.addListener(LifecycleRemovalListener(this, t1))
			if (z1) {
				manager.onStart()
			}
			return manager
		}
		return m
	}

}
