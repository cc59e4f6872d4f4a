// Members of TaggedDispatcher that copy library internals (the quirk, inflater and kind
// constructors and what reads their targets), moved verbatim out of TaggedDispatcher.kt. Nothing in
// src/main/java, stubs/ or pending/ reaches them, so this file stays out of the build.
//
package app.dispatch2

import kotlinx.coroutines.launch
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.camera.core.impl.Quirks
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.datastore.core.CorruptionException
import androidx.lifecycle.lifecycleScope
import app.accessibility.AccessibilityCommand
import app.accessibility.CommandArgs
import app.afm.CharMetricData
import app.afm.FontMetricsData
import app.attr.AttributeStore
import purchase.RestorePurchaseCallback
import app.binding.HolderBundle
import app.callback.ResultCallback
import app.callback2.PageLifecycleListener
import app.callbacks2.ErrorListener
import app.crash.BreadcrumbHandler
import app.crash.BreadcrumbRegistry
import app.crash.BreadcrumbWriteTask
import app.crash.CrashController
import app.crash.TaskAwaiter
import app.crash.UncaughtCrashTask
import app.dialog.ConfirmListener
import app.future.FutureCompleter
import app.geometry.FloatBox
import app.gms.RemoteInvocation
import app.gms.telemetry.TelemetryClient
import app.gms.telemetry.TelemetryServiceProxy
import app.http.NetRequest
import app.image.option.OptionUpdater
import app.inflate.LayoutInflaterDelegate
import app.inflate.ViewCreator
import app.inject.InstanceHolder
import app.inject.InstanceProvider
import app.ligature.LigatureEntry
import app.loader.AssetDataLoader
import app.loader.AssetStreamFactory
import app.loader.CompositeLoaderFactory
import app.loader.DataLoader
import app.loader.DataLoaderFactory
import app.loader.LoaderCache
import app.loader.UriDataLoader
import app.loader.UriStreamFactory
import app.loader.executor.TaskExecutor
import app.loader.job.JobEventListener
import app.loader.job.LoadJob
import app.loader.job.LoadJobFactory
import app.lock.LockSettings
import app.lock.PatternListener
import app.log.LogWriter
import app.mood2.SaveMoodTask
import app.net.AuthHandler
import app.net.NetRoute
import net.soltezo.Response2
import app.onboarding.PaywallDismissLambda
import app.onboarding.PaywallErrorLambda
import app.onboarding.PaywallSuccessAltLambda
import app.onboarding.PaywallToastLambda
import app.pool.ObjectPool
import app.sound.RecordingState
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchChangeListener
import app.tasks.CompletionSource
import app.theme.PageSource
import app.thread.ThreadChecks
import app.timer.CountdownListener
import app.toast.ToastHelper
import app.transport.EventSchemaManager
import app.util.Strings
import app.util.TaggedTask
import crypto.request.ValueSupplier
import app.util5.AppUtils
import app.util6.ErrorReporter
import app.wrapper.TaggedWrapper
import garrofen.client.GarrofenBroadcaster
import garrofen.client.ClientSession
import com.alicloud.databox.opensdk.GarrofenAction
import com.github.ihsg.patternlocker.PatternLockerView
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.material.behavior.SwipeDismissBehavior
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import com.lp.diary.time.lock.feature.form.ForgetFormActivity
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.StringTokenizer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import org.json.JSONException
import org.json.JSONObject

// Members of TaggedDispatcher moved verbatim; nothing reaches them
private class TaggedDispatcherCopies(val kind: Int, var target: Any?) {
    /**
     * Kind 10 holds the quirk instance, which may be null.
     */
    constructor(quirks: Quirks) : this(10, quirks.get(IncorrectJpegMetadataQuirk::class.java))

    constructor(inflater: LayoutInflaterDelegate) : this(14, inflater)

    /**
     * The target is chosen by kind. Every kind not listed gets a HashMap, which is what getEntry
     * and toString for kind 0 expect.
     */
    constructor(kind: Int) : this(kind, null) {
        target = when (kind) {
            7 -> PageSource(16)
            22 -> LoaderCache(500L)
            26 -> ConcurrentHashMap<Any, Any>()
            27 -> ByteBuffer.allocate(8)
            else -> HashMap<Any, Any>()
        }
    }

        @Throws(IOException::class)
        fun expectSemicolon(tokenizer: StringTokenizer) {
            if (!tokenizer.hasMoreTokens()) {
                throw IOException("CharMetrics is missing a semicolon after a command")
            }
            val nextToken = tokenizer.nextToken()
            if (";" != nextToken) {
                throw IOException(
                    Strings.concatAll(
                        "Error: Expected semicolon in stream actual='",
                        nextToken,
                        "'"
                    )
                )
            }
        }

    /**
     * The result is never null. A missing entry or empty operands gives false. Only an Int operand
     * of exactly 0 or 1 is accepted. Any other number, including a Float 1.0, logs a warning and
     * gives false. A non-number operand throws ClassCastException.
     */
    fun getBoolean(key: String): Boolean? {
        val entry = getEntry(key)
        var result = false
        if (entry != null) {
            val operands = entry.operands
            if (!operands.isEmpty()) {
                var value = false
                val number = operands[0] as Number
                // only integer 0 or 1 is a valid boolean operand
                var valid = false
                if (number is Int) {
                    val intValue = number.toInt()
                    if (intValue == 0) {
                        valid = true
                    } else if (intValue == 1) {
                        value = true
                        valid = true
                    }
                }
                if (!valid) {
                    Log.w("PdfBox-Android", "Expected boolean, got $number, returning default $value")
                }
                result = value
            }
        }
        return result
    }

    fun getCumulativeValues(key: String): List<Any?>? {
        val entry = getEntry(key)
        if (entry != null) {
            val operands = entry.operands
            if (!operands.isEmpty()) {
                // Works on a copy, so the entry's own operands keep their original values.
                val list = ArrayList<Any?>(operands)
                // Each element becomes the running sum of the elements before it and itself,
                // truncated to Int. For example, [10, 5, 3] becomes [10, 15, 18]. The first
                // element keeps its original Number type.
                for (i in 1 until list.size) {
                    val previous = list[i - 1] as Number
                    val current = list[i] as Number
                    list[i] = current.toInt() + previous.toInt()
                }
                return list
            }
        }
        return null
    }

    /**
     * Only valid for kinds whose target is a HashMap. Any other target throws ClassCastException.
     */
    fun getEntry(key: String): DictEntry? {
        return (target as HashMap<*, *>)[key] as DictEntry?
    }

    /**
     * Kind 21 loads from the asset manager held as target. Every other kind loads from URIs.
     */
    override fun createLoader(factory: CompositeLoaderFactory): DataLoader {
        return when (kind) {
            21 -> AssetDataLoader(target as AssetManager, 0, this)
            else -> UriDataLoader(this)
        }
    }

    override fun get(): Any {
        val context = (target as InstanceHolder).instance as Context
        val version: Int = EventSchemaManager.SCHEMA_VERSION
        return EventSchemaManager(context, version, "com.google.android.datatransport.events")
    }

    override fun d(e: CorruptionException): Any? {
        return (target as (CorruptionException) -> Any?).invoke(e)
    }

    override fun update(bytes: ByteArray, value: Any?, digest: MessageDigest) {
        val longValue = value as Long
        digest.update(bytes)
        // The shared 8-byte buffer must be rewound before each putLong, because putLong advances
        // the position. Without the rewind, the second call would overflow the buffer. The lock
        // stops two digests from interleaving writes into the same buffer.
        synchronized(target as ByteBuffer) {
            (target as Buffer).position(0)
            // The digest gets the key bytes, then the 8 big-endian bytes of the long. For example,
            // 1L adds 00 00 00 00 00 00 00 01.
            digest.update((target as ByteBuffer).putLong(longValue).array())
        }
    }

    override fun create(): Any {
        val factory = target as LoadJobFactory
        val diskCacheExecutor = factory.diskCacheExecutor as TaskExecutor
        val jobListener = factory.jobListener as JobEventListener
        val resourceListener = factory.resourceListener as JobEventListener
        val sourceExecutor = factory.sourceExecutor as TaskExecutor
        val unlimitedExecutor = factory.unlimitedExecutor as TaskExecutor
        val animationExecutor = factory.animationExecutor as TaskExecutor
        val jobPool = factory.jobPool as ObjectPool
        return LoadJob(
            diskCacheExecutor,
            sourceExecutor,
            unlimitedExecutor,
            animationExecutor,
            jobListener,
            resourceListener,
            jobPool
        )
    }

    override fun putAttribute(o: Any?, key: String) {
        val attributes = target as ConcurrentHashMap<String, Any>
        // Null is turned into a removal because ConcurrentHashMap rejects null values.
        if (o != null) {
            attributes.put(key, o)
            return
        }
        attributes.remove(key)
    }

    override fun onStart() {
        when (kind) {
            3 -> (target as ThemeDesignActivity).finish()
            15 -> (target as LockManagerActivity).finish()
            else -> (target as CustomMoodCreateActivity).finish()
        }
    }

    /**
     * Only the first operand is read; the default is used when the entry is missing or has no
     * operands.
     */
    fun getNumberOrDefault(key: String, defaultValue: Number?): Number? {
        val entry = getEntry(key)
        return if (entry != null && !entry.operands.isEmpty()) {
            entry.getNumber(0)
        } else {
            defaultValue
        }
    }

    override fun getAttribute(key: String): Any? {
        return (target as ConcurrentHashMap<*, *>)[key]
    }

    /**
     * Returns the entry's own operand list, unlike getCumulativeValues, which returns a copy.
     */
    fun getListOrDefault(key: String, defaultValue: List<*>?): List<*>? {
        val entry = getEntry(key)
        if (entry != null) {
            val operands = entry.operands
            if (!operands.isEmpty()) {
                return operands
            }
        }
        return defaultValue
    }

    override fun onPatternComplete(
        lockerView: PatternLockerView,
        hitIndexList: List<*>
    ) {
        val ob = target as PatternLockActivity
        val currentType = ob.lockType
        val type = LockType.GESTURE
        // Unlock needs all three conditions: the current lock type is gesture, gesture is enabled
        // in settings, and the pattern matches. Anything else shows the error.
        if (currentType == type && LockSettings.enabledLockTypes().contains(type) &&
            PatternLockActivity.matchesPattern(ob, ob.savedPattern, hitIndexList)
        ) {
            ob.unlock()
            return
        }
        val binder = ob.binder
        AppUtils.showError(binder.statusView)
        // keep the wrong pattern shown as an error
        lockerView.h = true
        lockerView.invalidate()
    }

    override fun onPatternStarted(lockerView: PatternLockerView) {
        val binder = (target as PatternLockActivity).binder
        AppUtils.hideError(binder.statusView)
        LogWriter.log(Thread.currentThread().name, ":onStart", "CipherLockActivity")
    }

    override fun onPatternChanged(
        lockerView: PatternLockerView,
        hitIndexList: List<*>
    ) {
        val str: String = "onChange hitIndexList:$hitIndexList"
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", str, "CipherLockActivity")
    }

    override fun onPatternCleared(lockerView: PatternLockerView) {
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", "onClear", "CipherLockActivity")
    }

    override fun perform(v: View, arguments: CommandArgs?): Boolean {
        val obSwipeDismissBehavior = target as SwipeDismissBehavior<*>
        if (obSwipeDismissBehavior.y(v)) {
            // Layout direction 1 is right-to-left.
            val WhichSide = if (v.layoutDirection == 1) 1 else 0
            val swipeDirection = obSwipeDismissBehavior.d
            // slide the view out toward the dismiss side and hide it
            val offset = if (swipeDirection == 0 && WhichSide != 0 || swipeDirection == 1 && WhichSide == 0) -v.width else v.width
            v.offsetLeftAndRight(offset)
            v.alpha = 0.0f
            return true
        }
        return false
    }

    override fun logAnalyticsEvent(bundle: Bundle, name: String) {
        // The target stays null until onResult registers a handler. Events logged before that are
        // dropped.
        val handler = target as BreadcrumbHandler?
        if (handler != null) {
            try {
                val bundleToJson = bundleToJson(bundle, name)
                val sb = StringBuilder()
                // The text written is the prefix followed by the JSON, as in
                // $A$:{"name":"x","parameters":{...}}.
                sb.append("\$A\$:")
                sb.append(bundleToJson)
                val core = handler.core
                // Breadcrumb time is milliseconds since core start. For example, a start of 1000
                // and a current time of 4500 give 3500.
                val timestamp = System.currentTimeMillis() - core.startTime
                core.workers.common.submit(BreadcrumbWriteTask(core, timestamp, sb.toString(), 0))
            } catch (e: JSONException) {
                Log.w(
                    "FirebaseCrashlytics",
                    "Unable to serialize Firebase Analytics event to breadcrumb.", null
                )
            }
        }
    }

    override fun onError(e: Throwable) {
        (target as FutureCompleter<*>).setException(e)
    }

    override fun launchPaywall() {
        kotlinx.coroutines.MainScope().launch(block = PaywallDismissLambda(target as OnboardingPaywallActivity) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    override fun launchPaywallFlowWith(s1: String) {
        kotlinx.coroutines.MainScope().launch(block = PaywallToastLambda(target as OnboardingPaywallActivity, s1) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    override fun onResult(handler: BreadcrumbHandler?) {
        target = handler
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d(
                "FirebaseCrashlytics",
                "Registered Firebase Analytics event receiver for breadcrumbs",
                null
            )
        }
    }

    override fun onCreateView(view: View?, name: String, context: Context, set: AttributeSet?): View? {
        return LayoutInflaterDelegate.createView(target as LayoutInflaterDelegate, view, name, set)
    }

    fun handleUncaughtException(settingsProvider: HolderBundle?, thread: Thread, e: Throwable) {
        val controller = target as CrashController
        // Serializes uncaught exceptions that arrive from several threads at once, so they are
        // handled one after another.
        synchronized(controller) {
            val str = "Handling uncaught exception \"$e\" from thread ${thread.name}"
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", str, null)
            }
            ThreadChecks.checkBlockingThread()
            val currentTimeMillis = System.currentTimeMillis()
            val worker = controller.workers.common
            val crashTask = UncaughtCrashTask(controller, currentTimeMillis, e, thread, settingsProvider)
            // chain the crash handling after the work already queued on the worker
            val tail = synchronized(worker.lock) {
                // The tail is read and replaced under the worker lock, so tasks queued from
                // different threads keep their order.
                worker.tail = worker.tail.continueWithTask(worker.executor, TaggedTask(26, crashTask))
                worker.tail
            }
            try {
                // Blocks the crashing thread until the chained crash task has finished. A timeout
                // or any other failure is only logged, never rethrown, so this method always
                // returns.
                TaskAwaiter.await(tail)
            } catch (timeout: TimeoutException) {
                Log.e(
                    "FirebaseCrashlytics",
                    "Cannot send reports. Timed out while fetching settings.", null
                )
            } catch (e2: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e2)
            }
        }
    }

    /**
     * A value that set rejects is delivered as a failure instead of being lost.
     */
    override fun deliverResult(o: Any?) {
        val completer = target as FutureCompleter<Any?>
        try {
            completer.set(o)
        } catch (e: Throwable) {
            completer.setException(e)
        }
    }

    override fun accept(client: Any?, source: Any?) {
        val serviceClient = client as TelemetryClient
        val completionSource = source as CompletionSource
        val proxy = serviceClient.getService() as TelemetryServiceProxy
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.f)
        val telemetryData: Parcelable? = target as TelemetryData?
        if (telemetryData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            telemetryData.writeToParcel(parcel, 0)
        }
        // The parcel goes back to the pool even if transact throws. In that case the exception
        // propagates and the completion source is never given a result.
        try {
            // one-way transaction
            proxy.e.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        // Only reached after transact returns normally.
        completionSource.task.setResult(null)
    }

    override fun onStop() {
        when (kind) {
            // Only the mood-creation role saves on stop. Kinds 3 and 15 do nothing.
            3, 15 -> return
        }
        val ob = target as CustomMoodCreateActivity
        val trim = (ob.binder.inputView as EditText).text.toString().trim()
        if (trim.length == 0) {
            ToastHelper.show(androidx.work.impl.model.f.k(2131953359), false)
        } else {
            // The character check runs only for a new name or a changed name. An unchanged name in
            // edit mode is accepted as it is.
            if ((!ob.isEditMode || trim != ob.originalName) && trim.length != 0) {
                for (element in trim) {
                    // Double quotes, backslashes and control characters below space are rejected.
                    if (element == '\"' || element == '\\' || (element < ' ')) {
                        ToastHelper.show(androidx.work.impl.model.f.k(2131953108), false)
                        return
                    }
                }
            }
            if (ob.selectedIcon == null) {
                ToastHelper.show(androidx.work.impl.model.f.k(2131953361), false)
            } else if (ob.selectedColor == null) {
                ToastHelper.show(androidx.work.impl.model.f.k(2131953360), false)
            } else if (!ob.loadingMood || ob.moodLoaded) {
                val trim2 = (ob.binder.inputView as EditText).text.toString().trim()
                if (trim2.length == 0) {
                    ToastHelper.show(androidx.work.impl.model.f.k(2131953359), false)
                } else {
                    val moodIcon = ob.selectedIcon?.iconName
                    if (moodIcon != null) {
                        val moodColor = ob.selectedColor?.colorHex
                        if (moodColor != null) {
                            val moodScore = ob.score
                            val nameChanged = trim2 != ob.originalName
                            val iconChanged = moodIcon != ob.originalIcon
                            // Colors are compared without regard to case, so #ff0000 against
                            // #FF0000 is not a change.
                            val colorChanged = !moodColor.equals(ob.originalColor, ignoreCase = true)
                            // In result mode the values go back to the caller with RESULT_OK and
                            // nothing is saved here.
                            if (ob.returnAsResult) {
                                val intent = Intent()
                                intent.putExtra("extra_mood_name", trim2)
                                intent.putExtra("extra_mood_score", moodScore)
                                intent.putExtra("extra_mood_icon", moodIcon)
                                intent.putExtra("extra_mood_color", moodColor)
                                ob.setResult(-1, intent)
                                ob.finish()
                                return
                            }
                            val scope = ob.lifecycleScope
                            scope.launch(kotlinx.coroutines.Dispatchers.IO, block = SaveMoodTask(ob, trim2, moodScore, moodIcon, moodColor,
                                    nameChanged,
                                    iconChanged,
                                    colorChanged,
                                    null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
                            return
                        }
                        ToastHelper.show(androidx.work.impl.model.f.k(2131953360), false)
                        return
                    }
                    ToastHelper.show(androidx.work.impl.model.f.k(2131953361), false)
                }
            }
        }
    }

    override fun handleLogout(route: NetRoute?, response: Response2): NetRequest? {
        val holder = target as androidx.work.impl.model.i_2
        val session = holder.b as ClientSession
        val sendBroadcastAction = GarrofenAction.NOTIFY_LOGOUT
        GarrofenBroadcaster.sendAction(session.context as Context, sendBroadcastAction)
        return null
    }

    override fun createUriFetcher(uri: Uri): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.m_2(1, uri, (target as ContentResolver))
    }

    override fun createAssetFetcher(manager: AssetManager, path: String): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.j_2(manager, path, 1)
    }

    @Throws(IOException::class)
    fun parseFontMetrics(): FontMetricsData {
        val metrics = FontMetricsData()
        val header = readString()
        // The header must be the very first token; leading whitespace is skipped.
        if ("StartFontMetrics" != header) {
            throw IOException(
                Strings.concatAll("Error: The AFM file should start with StartFontMetrics and not '", header, "'")
            )
        }
        // format version
        readFloat()
        var charMetricsRead = false
        var key: String
        while (true) {
            key = readString()
            if ("EndFontMetrics" == key) {
                return metrics
            }
            // Keys whose values are not kept are still read, so the stream stays positioned at the
            // next key.
            when (key) {
                "FontName" -> metrics.fontName = readLine()
                "FullName" -> readLine()
                "FamilyName" -> metrics.familyName = readLine()
                "Weight" -> readLine()
                "FontBBox" -> {
                    val box = FloatBox(1)
                    box.lowerLeftX = readFloat()
                    box.lowerLeftY = readFloat()
                    box.upperRightX = readFloat()
                    box.upperRightY = readFloat()
                    metrics.fontBBox = box
                }
                "Version" -> readLine()
                "Notice" -> readLine()
                "EncodingScheme" -> metrics.encodingScheme = readLine()
                "MappingScheme" -> readInt()
                "EscChar" -> readInt()
                "CharacterSet" -> metrics.characterSet = readLine()
                "Characters" -> readInt()
                "IsBaseFont" -> readString().toBoolean()
                "VVector" -> {
                    readFloat()
                    readFloat()
                }
                "IsFixedV" -> readString().toBoolean()
                "CapHeight" -> metrics.capHeight = readFloat()
                "XHeight" -> metrics.xHeight = readFloat()
                "Ascender" -> metrics.ascender = readFloat()
                "Descender" -> metrics.descender = readFloat()
                "StdHW" -> readFloat()
                "StdVW" -> readFloat()
                "Comment" -> {
                    val comment = readLine()
                    metrics.comments.add(comment)
                }
                "UnderlinePosition" -> readFloat()
                "UnderlineThickness" -> readFloat()
                "ItalicAngle" -> metrics.italicAngle = readFloat()
                "CharWidth" -> {
                    readFloat()
                    readFloat()
                }
                "IsFixedPitch" -> readString().toBoolean()
                "StartCharMetrics" -> {
                    val count = readInt()
                    val list = ArrayList<CharMetricData>(count)
                    for (index in 0 until count) {
                        val charMetric = CharMetricData()
                        charMetric.ligatures = ArrayList()
                        val line = readLine()
                        val tokenizer = StringTokenizer(line)
                        try {
                            while (tokenizer.hasMoreTokens()) {
                                when (val command = tokenizer.nextToken()) {
                                    "C" -> {
                                        charMetric.characterCode = Integer.parseInt(tokenizer.nextToken())
                                        expectSemicolon(tokenizer)
                                    }
                                    "CH" -> {
                                        // The code is parsed in radix 16, so a token 41 gives code
                                        // 65.
                                        charMetric.characterCode = Integer.parseInt(tokenizer.nextToken(), 16)
                                        expectSemicolon(tokenizer)
                                    }
                                    "WX" -> {
                                        charMetric.wx = tokenizer.nextToken().toFloat()
                                        expectSemicolon(tokenizer)
                                    }
                                    "W0X", "W1X", "WY", "W0Y", "W1Y" -> {
                                        // These values are parsed only to check them and are then
                                        // dropped. A malformed number becomes an IOException
                                        // below.
                                        tokenizer.nextToken().toFloat()
                                        expectSemicolon(tokenizer)
                                    }
                                    "W", "W0", "W1", "VV" -> {
                                        tokenizer.nextToken().toFloat()
                                        tokenizer.nextToken().toFloat()
                                        expectSemicolon(tokenizer)
                                    }
                                    "N" -> {
                                        charMetric.name = tokenizer.nextToken()
                                        expectSemicolon(tokenizer)
                                    }
                                    "B" -> {
                                        tokenizer.nextToken().toFloat()
                                        tokenizer.nextToken().toFloat()
                                        tokenizer.nextToken().toFloat()
                                        tokenizer.nextToken().toFloat()
                                        expectSemicolon(tokenizer)
                                    }
                                    "L" -> {
                                        val ligature = LigatureEntry(6)
                                        tokenizer.nextToken()
                                        tokenizer.nextToken()
                                        charMetric.ligatures.add(ligature)
                                        expectSemicolon(tokenizer)
                                    }
                                    else -> throw IOException("Unknown CharMetrics command '$command'")
                                }
                            }
                        } catch (e: NumberFormatException) {
                            throw IOException("Error: Corrupt AFM document:$e")
                        }
                        list.add(charMetric)
                    }
                    // Exactly count lines are read as character metrics, so a count that does not
                    // match the number of lines makes this check fail.
                    val end = readString()
                    if (end != "EndCharMetrics") {
                        throw IOException(Strings.concatAll("Error: Expected 'EndCharMetrics' actual '", end, "'"))
                    }
                    metrics.charMetrics = list
                    metrics.charMetricMap = HashMap(metrics.charMetrics.size)
                    // Characters are keyed by name. A later character with the same name replaces
                    // an earlier one in the map, but both stay in the list.
                    for (charMetric in list) {
                        metrics.charMetricMap.put(charMetric.name, charMetric)
                    }
                    charMetricsRead = true
                }
                else -> break
            }
        }
        // an unknown key ends parsing once the character metrics have been read
        if (!charMetricsRead) {
            throw IOException(Strings.concatAll("Unknown AFM key '", key, "'"))
        }
        return metrics
    }

    @Throws(IOException::class)
    fun readFloat(): Float {
        return readString().toFloat()
    }

    @Throws(IOException::class)
    fun readInt(): Int {
        val token = readString()
        try {
            return Integer.parseInt(token)
        } catch (e: NumberFormatException) {
            throw IOException("Error parsing AFM document:$e")
        }
    }

    @Throws(IOException::class)
    fun readLine(): String {
        // Leading whitespace, including blank lines, is skipped. The line ends at CR, LF or end of
        // stream, and the terminator is consumed but not kept. With CRLF, the LF is left behind
        // and skipped by the next read.
        val builder = StringBuilder(60)
        val input: InputStream = target as BufferedInputStream
        var read = input.read()
        while (isWhitespaceCode(read)) {
            read = input.read()
        }
        builder.append(read.toChar())
        var next = input.read()
        while (next != -1 && next != 13 && next != 10) {
            builder.append(next.toChar())
            next = input.read()
        }
        return builder.toString()
    }

    @Throws(IOException::class)
    fun readString(): String {
        // The token ends at the first whitespace character or at end of stream, and that
        // whitespace character is consumed.
        val builder = StringBuilder(24)
        val input: InputStream = target as BufferedInputStream
        var read = input.read()
        while (isWhitespaceCode(read)) {
            read = input.read()
        }
        builder.append(read.toChar())
        var next = input.read()
        while (next != -1 && !isWhitespaceCode(next)) {
            builder.append(next.toChar())
            next = input.read()
        }
        return builder.toString()
    }

}
