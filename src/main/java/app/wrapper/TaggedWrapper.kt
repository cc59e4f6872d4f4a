/*
 * Wraps one mutable target object together with an integer tag, and implements many unrelated
 * callback and factory interfaces on that single class. Each method casts target to the one type
 * it needs, so a caller must pair the tag and target with the methods it actually calls. The
 * tag-only constructor fills target with a default that suits the tag, and findFontFiles stores
 * the locator it builds back into target. The stream helpers share the same target InputStream:
 * readUnsignedShort is built from two readUnsignedByte calls, and readFully and skip consume bytes
 * from the same stream. The Glide loaders built for tags 20 and 22 receive this instance as their
 * fetcher factory, so the later buildFetcher and build(uri) calls come back here.
 */
package app.wrapper

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.WindowInsetsController
import android.widget.TextView
import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import androidx.room.migration.Migration
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import com.airbnb.lottie.network.FileExtension
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.UriLoader
import java.io.EOFException as EndOfFileException
import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import com.ns.yc.yccustomtextlib.edit.feature.title.RichTitleView
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import app.timer.CountdownListener
import app.lock.callbacks.SecurityQuestionsDialog
import editor.RichEditorCallback
import app.fonts.FontDirectoryLocator
import fontdirs.PlatformFilePathSource
import android.view.LayoutInflater as ViewInflater
import crypto.request.ValueSupplier
import javax.crypto.spec.SecretKeySpec as HmacKey
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.load.model.ResourceLoader
import com.bumptech.glide.load.model.UnitModelLoader
import layout.PreferenceFactory
import org.json.JSONObject
import app.callback2.PageLifecycleListener
import app.common2.ProbeSupplier
import app.progress2.BackgroundSyncCallback
import app.util.SyncDialogHost
import app.onboarding.PaywallSuccessAltLambda
import androidx.camera.core.internal.compat.quirk.DeviceQuirks
import richeditor.view.ActiveSelectionSnapshot
import richeditor.view.HyperTextEditorView
import richeditor.view.LayoutCallback
import app.calveno.CalveNoListLayoutView
import app.util.TaskRunnable
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchCheckedListener
import app.toast.ToastHelper
import com.airbnb.lottie.utils.Logger as TraceLog
import app.lifecycle.task.LockUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TreeMap
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

/**
 * Holds a tag and one target object; the tag chosen at construction decides which of the
 * implemented callbacks the instance serves.
 */
class TaggedWrapper(
    @JvmField
    val tag: Int,
    @JvmField
    var target: Any?
) : 
    OnCompleteListener<Any?>,
    BackgroundSyncCallback,
    AsyncFunction<Any?, Any?>,
    CountdownListener,
    SwitchCheckedListener,
    OnPatternChangeListener,
    ValueSupplier,
    ModelLoaderFactory<Any?, Any?>,
    AssetUriLoader.AssetFetcherFactory<Any?>,
    UriLoader.LocalUriFetcherFactory<Any?>,
    PageLifecycleListener,
    RichEditorCallback {

    /**
     * The Boolean argument is ignored, and target starts as null until something assigns it.
     */
    constructor(tag: Int, unused: Boolean) : this(tag, null)

    /**
     * The ProbeSupplier argument is dropped. Only the cache object is kept, and it becomes the
     * DispatchAdapter that loadLottieComposition casts target to.
     */
    constructor(networkCache: DispatchAdapter, fetcher: ProbeSupplier) : this(0, networkCache)

    /**
     * Both branches use tag 9. On API 30 (R) and above, target is the view's own
     * WindowInsetsController. Below that, it is a DispatchAdapter of kind 7 that wraps the view.
     */
    constructor(view: View) : this(9, null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = view.windowInsetsController
            target = controller
        } else {
            target = DispatchAdapter(7, view)
        }
    }

    /**
     * Uses the same tag 9 as the View constructor, but takes a controller that the caller already
     * has.
     */
    constructor(insetsController: WindowInsetsController) : this(9, null) {
        val controller: WindowInsetsController = insetsController
        target = controller
    }

    /**
     * Tag 12 holds the inflater that onCreateView casts target to.
     */
    constructor(inflater: ViewInflater) : this(12, inflater)

    /**
     * Picks a default target for the tag. Tag 8 holds the quirk lookup result, which findJpegEnd
     * treats as absent when it is null. Tag 24 holds a 500-entry ModelCache for the
     * HttpGlideUrlLoader branch of build. Any other tag, including 18's neighbours, gets an empty
     * LinkedHashMap, which addMigrations expects.
     */
    constructor(tag: Int) : this(tag, null) {
        target = when (tag) {
            8 -> DeviceQuirks.get(LargeJpegImageQuirk::class.java)
            18 -> ArrayDeque<Any?>()
            24 -> ModelCache<Any?, Any?>(500L)
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    /**
     * @throws EndOfFileException if the stream has ended.
     */
    fun readUnsignedByte(): Short {
        // InputStream.read returns 0..255 for a byte and -1 only at end of stream, so -1 is the
        // only case that throws.
        val ret = (target as InputStream).read()
        if (ret == -1) {
            throw EndOfFileException()
        }
        // A value in 0..255 always fits in a Short as a non-negative number.
        return ret.toShort()
    }

    /**
     * All three dialog callbacks post the same TaskRunnable(29, host) to the host's main handler.
     * The same thing happens in onSyncFinished for tags other than 10. Shown, error and dismissed
     * therefore act identically.
     */
    fun onWaitDialogShown(d: WaitProgressDialogFragment) {
        val f = target as SyncDialogHost
        f.mainHandler.post(TaskRunnable(29, f))
    }

    /**
     * Reads two bytes, high byte first.
     *
     * @throws EndOfFileException if the stream has ended.
     */
    fun readUnsignedShort(): Int {
        // The high byte is read first. For example, bytes 0x01 then 0x02 give (1 shl 8) or 2 =
        // 258. If either read reaches end of stream, EndOfFileException propagates out of this
        // method.
        val ch1 = readUnsignedByte().toInt()
        val ch2 = readUnsignedByte().toInt()
        return ch1 shl 8 or ch2
    }

    /**
     * target must be a Pair of raw key bytes and an algorithm name. A new key spec is built on
     * every call rather than cached.
     */
    override fun get2(): Any {
        val f = target as Pair<ByteArray, String>
        return HmacKey(f.first, f.second)
    }

    fun onWaitDialogError(d: WaitProgressDialogFragment, code: Int, e: Exception?) {
        val f = target as SyncDialogHost
        f.mainHandler.post(TaskRunnable(29, f))
    }

    /**
     * Returns the length of the valid JPEG data: up to the end-of-image marker after the
     * start-of-scan section when the device quirk applies, otherwise the whole array.
     */
    fun findJpegEnd(imageBytes: ByteArray): Int {
        // A null target means the quirk lookup found nothing for this device, so no trimming is
        // attempted.
        if ((target as LargeJpegImageQuirk?) == null) {
            return imageBytes.size
        }

        // Trimming happens only when the brand and model check matches, LargeJpegImageQuirk.isVivoDevice() is
        // true, or the array is over 10,000,000 bytes. In every other case the full size is
        // returned.
        if (!(Build.BRAND.equals("Samsung", ignoreCase = true) && LargeJpegImageQuirk.SAMSUNG_DEVICE_MODELS.contains(Build.MODEL.uppercase(
                Locale.US)) || LargeJpegImageQuirk.isVivoDevice() || imageBytes.size > 10_000_000)) {
            return imageBytes.size
        }
        // markerStart stays -1 unless a start-of-scan marker is reached, and -1 makes the method
        // return the full array length.
        var markerStart = -1
        // Scanning begins past the first two bytes, where a JPEG carries its start-of-image
        // marker. Those two bytes are not checked.
        var offset = 2
        var foundBoundary = false
        while (!foundBoundary) {
            // Each marker header needs four bytes: two for the marker and two for its length. If
            // fewer than four remain, the scan stops without a result.
            if (offset + 4 > imageBytes.size) {
                foundBoundary = true
                continue
            }
            val current = imageBytes[offset].toInt() and 0xFF
            // Any byte other than 0xFF at a marker position ends the scan, and the full size is
            // returned.
            if (current != 0xFF) {
                foundBoundary = true
                continue
            }
            val next = imageBytes[offset + 1].toInt() and 0xFF
            if (next == 0xDA) {
                // Start of scan: look for the end-of-image marker
                var end = imageBytes.size
                // Searches forward from just after the start-of-scan marker for the first 0xFF
                // 0xD9 pair. For example, a pair at indices 1000 and 1001 gives a length of 1002.
                // If no pair is found, end stays at the full size.
                for (eoi in offset + 2 until (imageBytes.size - 1)) {
                    if (imageBytes[eoi].toInt() and 0xFF == 0xFF && imageBytes[eoi + 1].toInt() and 0xFF == 0xD9) {
                        end = eoi + 2
                        break
                    }
                }
                markerStart = end
                foundBoundary = true
                continue
            }
            // Skip to the length of the marker and continue.
            val length = (imageBytes[offset + 2].toInt() and 0xFF shl 8) or (imageBytes[offset + 3].toInt() and 0xFF)
            offset += 2 + length
        }
        return if (markerStart != -1) {
            markerStart
        } else {
            imageBytes.size
        }
    }

    /**
     * The exception is checked first, so a failed task always resumes the continuation with a
     * failure. A task without an exception is cancelled if isCanceled is true, and otherwise
     * resumes with task.result.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                (target as CancellableContinuation<Any?>).cancel(null)
            } else {
                (target as CancellableContinuation<Any?>).resumeWith(Result.success(task.result))
            }
        } else {
            (target as CancellableContinuation<Any?>).resumeWith(Result.failure(exception))
        }
    }

    override fun onClear(view: PatternLockerView) {
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", "onClear", "CipherLockActivity")
    }

    /**
     * Stopping closes the ThemeDesignActivity held in target. onStart deliberately does nothing.
     */
    override fun onStop() {
        (target as ThemeDesignActivity).finish()
    }

    override fun onStart() {
    }

    fun onWaitDialogDismissed(d: WaitProgressDialogFragment) {
        val f = target as SyncDialogHost
        f.mainHandler.post(TaskRunnable(29, f))
    }

    /**
     * Nothing happens when a sync starts. Both onSyncMessage and onSyncFailed fall through to
     * onSyncFinished, so every way a sync ends runs the same closing path.
     */
    override fun onSyncStarted() {
    }

    override fun onSyncMessage(message: String) {
        onSyncFinished()
    }

    override fun onSyncFailed() {
        onSyncFinished()
    }

    /**
     * Tag 10 holds the paywall of a signed-in buyer: once the background sync ends it closes the
     * loading dialog and reports success, as the signed-out path does. Other tags hold a
     * [SyncDialogHost] whose sync dialog is closed on the main thread.
     */
    override fun onSyncFinished() {
        // Each call creates a fresh MainScope, so the success lambda runs on the main thread.
        if (tag == 10) {
            val activity = target as OnboardingPaywallActivity
            MainScope().launch { PaywallSuccessAltLambda(activity).invoke(this) }
        } else {
            val f = target as SyncDialogHost
            f.mainHandler.post(TaskRunnable(29, f))
        }
    }

    /**
     * @throws EndOfFileException if the stream ends before any byte is read.
     */
    fun readFully(len: Int, b: ByteArray): Int {
        // Loops because one read may return fewer bytes than requested. It stops at len bytes or
        // at end of stream. For example, len 8 on a stream holding 5 bytes returns 5. An empty
        // stream throws. len 0 skips the loop and returns 0 without throwing.
        var read = 0
        var done = 0
        while (read < len && done != -1) {
            done = (target as InputStream).read(b, read, len - read)
            if (done != -1) read += done
        }
        if (read == 0 && done == -1) {
            throw EndOfFileException()
        }
        return read
    }

    /**
     * A negative count skips nothing.
     */
    fun skip(n: Long): Long {
        if (n < 0) {
            return 0L
        }
        var read = n
        // InputStream.skip may return 0 without the stream having ended. In that case, one byte is
        // read to tell a stall from the true end, and -1 stops the loop.
        while (read > 0) {
            val skipped = (target as InputStream).skip(read)
            if (skipped > 0) {
                read -= skipped
            } else {
                val c: Int = (target as InputStream).read()
                if (c == -1) {
                    break
                } else {
                    read--
                }
            }
        }
        // Returns the number actually skipped. For example, n = 10 on a stream with 6 bytes left
        // returns 6.
        return n - read
    }

    /**
     * target must be a Context. The elvis branch turns a null package name into a
     * NullPointerException instead of returning null.
     */
    fun get(): Any {
        return (target as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    /**
     * There is nothing to release when Glide tears this factory down.
     */
    override fun teardown() {

    }

    /**
     * Called by the UriLoader made for tag 22, which was given this instance as its fetcher
     * factory. target must be the ContentResolver that the stream fetcher reads from.
     */
    override fun build(uri: Uri) : DataFetcher<Any?> {
        return com.bumptech.glide.load.data.StreamLocalUriFetcher(target as ContentResolver?, uri) as DataFetcher<Any?>
    }

    /**
     * Tag 11 decodes target bytes as UTF-8. Tag 26 reports the size of an IntArray, for example 3
     * entries giving "FeatureTable[lookupListIndiciesCount=3]". Any other tag uses the default
     * Object string.
     */
    override fun toString(): String {
        return when (tag) {
            11 -> String(target as ByteArray, Charsets.UTF_8)
            26 -> String.format("FeatureTable[lookupListIndiciesCount=%d]", (target as IntArray).size)
            else -> super.toString()
        }
    }

    /**
     * Collects the font files found in the platform's font directories.
     */
    fun findFontFiles(): ArrayList<URI> {
        // A locator already in target is reused. Otherwise one is chosen once, stored in target,
        // and reused on later calls.
        var filePathSource = target as FontDirectoryLocator?

        if (filePathSource == null) {
            // The Android vendor check comes before any os.name check, so Android uses kind 0
            // whatever the OS name says. Windows is the only branch that builds a ProbeSupplier
            // instead of a PlatformFilePathSource.
            filePathSource = if (System.getProperty("java.vendor") == "The Android Project") {
                PlatformFilePathSource(0)
            } else {
                val os = System.getProperty("os.name")
                if (os.startsWith("Windows")) {
                    ProbeSupplier(kind = 9)
                } else if (os.startsWith("Mac")) {
                    PlatformFilePathSource(1)
                } else if (os.startsWith("OS/400")) {
                    PlatformFilePathSource(2)
                } else {
                    PlatformFilePathSource(3)
                }
            }
            target = filePathSource
        }

        val directories = filePathSource.listFontDirectories()

        val fontFileList = ArrayList<URI>()

        // Each directory is scanned recursively into the same list. A file reachable from two
        // directories is added twice.
        for (directory in directories) {
            collectFontFiles(directory, fontFileList)
        }

        return fontFileList
    }

    override fun onStart(view: PatternLockerView) {
        PreferenceFactory.logVerbose(Thread.currentThread().name, ":onStart", "CipherLockActivity")
    }

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Any?, Any?> {
        // Tags 20 to 22 choose a loader. Any other tag requires target to be the ModelCache made for tag 24.
        return when (tag) {
            // Tags 22 and 20 pass this instance as the fetcher factory, so their loaders call back
            // into build(uri) and buildFetcher respectively. Tag 21 wraps the Resources held in
            // target around the unit loader for Uri.
            22 -> {
                UriLoader(this) as ModelLoader<Any?, Any?>
            }
            21 -> {
                val f = UnitModelLoader.getInstance<Uri>()
                val x = target as Resources
                ResourceLoader(x, f) as ModelLoader<Any?, Any?>
            }
            20 -> AssetUriLoader(target as AssetManager, this) as ModelLoader<Any?, Any?>
            else -> HttpGlideUrlLoader(target as ModelCache<GlideUrl, GlideUrl>) as ModelLoader<Any?, Any?>
        }
    }

    /**
     * Parses a Lottie network response as zip, gzip or json by its content type or url,
     * caching it on disk when a cache key is given.
     */
    @Throws(IOException::class)
    fun loadLottieComposition(
        context: Context,
        url: String,
        stream: InputStream,
        fileExtension: String?,
        cacheKey: String?
    ): LottieResult<LottieComposition> {
        // The fileExtension parameter actually carries a content type, and null is treated as
        // JSON. A URL counts as zip when its part before the first '?' ends in .lottie. For
        // example, "anim.lottie?v=1" is split to "anim.lottie".
        val contentType = fileExtension ?: "application/json"
        val isZip = contentType.contains("application/zip")
                || contentType.contains("application/x-zip")
                || contentType.contains("application/x-zip-compressed")
                || url.split("\\?".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()[0].endsWith(".lottie")
        val extension: FileExtension
        val result: LottieResult<LottieComposition>
        // The cast happens before any branch, so target must be a DispatchAdapter even when no
        // cache key is given and the cache is never written.
        val networkCacheDir = target as DispatchAdapter
        if (isZip) {
            TraceLog.debug("Handling zip response.")
            extension = FileExtension.ZIP
            // Without a cache key, the network stream is parsed directly and the composition gets
            // a null cache key. With a cache key, the stream is first written to a cache file and
            // then parsed from that file, keyed by url rather than by cacheKey.
            result = if (cacheKey == null) {
                LottieCompositionFactory.fromZipStreamSync(context, ZipInputStream(stream), null)
            } else {
                val file = networkCacheDir.writeToCache(url, stream, extension)
                LottieCompositionFactory.fromZipStreamSync(
                    context,
                    ZipInputStream(FileInputStream(file)),
                    url
                )
            }
        } else if (contentType.contains("application/gzip")
            || contentType.contains("application/x-gzip")
            || url.split("\\?".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[0].endsWith(".tgs")
        ) {
            // The gzip branch is chosen by a gzip content type or a URL path ending in .tgs. The
            // decompressed bytes are parsed as JSON.
            TraceLog.debug("Handling gzip response.")

            extension = FileExtension.GZIP
            result = if (cacheKey == null) {
                LottieCompositionFactory.fromJsonInputStreamSync(
                    GZIPInputStream(
                        stream
                    ), null
                )
            } else {
                val file = networkCacheDir.writeToCache(url, stream, extension)
                LottieCompositionFactory.fromJsonInputStreamSync(
                    GZIPInputStream(
                        FileInputStream(
                            file
                        )
                    ), url
                )
            }
        } else {
            TraceLog.debug("Received json response.")

            extension = FileExtension.JSON
            // In the plain JSON branch, the cached file is reopened by its absolute path before
            // parsing.
            result = if (cacheKey != null) {
                val file = networkCacheDir.writeToCache(url, stream, extension)
                LottieCompositionFactory.fromJsonInputStreamSync(
                    FileInputStream(file.absolutePath),
                    url
                )
            } else {
                LottieCompositionFactory.fromJsonInputStreamSync(stream, null)
            }
        }
        // The rename runs only when a cache key was given and parsing produced a composition. A
        // failed parse leaves the written file under its first name.
        if (cacheKey != null && result.value != null) {
            val file = File(
                networkCacheDir.networkCacheDir,
                DispatchAdapter.buildCacheFileName(url, extension, true)
            )
            // Every occurrence of ".temp" is removed from the full path, not just the suffix, to
            // give the final cache file name.
            val unzipedFile = File(file.absolutePath.replace(".temp", ""))
            val renamed = file.renameTo(unzipedFile)
            unzipedFile.toString()
            TraceLog.debug("Copying temp file to real file (" + unzipedFile + ")")
            // A failed rename is only logged. The parsed result is still returned.
            if (!renamed) {
                TraceLog.warning("Unable to rename cache file " + file.absolutePath + " to " + unzipedFile.absolutePath + ".")
            }
        }
        return result
    }

    /**
     * Called by the AssetUriLoader made for tag 20, which passes in the asset path to stream from.
     */
    override fun buildFetcher(
        assetManager: AssetManager,
        path: String?
    ): DataFetcher<Any?> {
        return com.bumptech.glide.load.data.StreamAssetPathFetcher(assetManager, path) as DataFetcher<Any?>
    }

    fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet?): View? {
        val f = target as ViewInflater
        // Prefixes are tried in order: widget, then webkit, then app. A ClassNotFoundException
        // just moves on to the next prefix, and the first view created wins.
        for (prefix in arrayOf("android.widget.", "android.webkit.", "android.app.")) {
            try {
                val view = f.createView(name, prefix, attrs)
                if (view != null) {
                    return view
                }
            } catch (e: ClassNotFoundException) {
                // Try the next prefix.
            }
        }

        // If no prefix matches, the inflater's own onCreateView gets the bare name.
        return f.onCreateView(context, parent, name, attrs)
    }

    /**
     * target must be an arch Function. It runs synchronously, and its result is wrapped in an
     * already completed future. An exception thrown by the function escapes apply instead of
     * failing the future.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        return Futures.immediateFuture((target as androidx.arch.core.util.Function<Any?, Any?>).apply(input))
    }

    override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", "onChange hitIndexList:" + hitIndexList, "CipherLockActivity")
    }

    /**
     * This is a two-step setup. A first drawing of fewer than 4 points is rejected and nothing is
     * stored. A first drawing of 4 or more points is stored in savedPattern. A matching second
     * drawing saves the pattern. A different second drawing clears savedPattern, so the user must
     * start again from a first drawing.
     */
    override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", "onComplete hitIndexList:"+hitIndexList, "CipherLockActivity")
        val f = target as PatternLockActivity
        if(f.savedPattern.isEmpty() && hitIndexList.size < 4){
            val handler = ToastHelper.mainHandler
            ToastHelper.showWarn(androidx.work.impl.model.f.k(2131952845), true)
            (f.binder.tipText as TextView).text = androidx.work.impl.model.f.k(2131952842)
        }else if(f.savedPattern.isEmpty()){
            f.savedPattern.addAll(hitIndexList)
            (f.binder.tipText as TextView).text = androidx.work.impl.model.f.k(2131952843)
        }else if(PatternLockActivity.equalsIgnoreEmpty(f,f.savedPattern,hitIndexList)){
            val questionAnswer = LockUtils.loadUserQuestionAnswer()
            if(questionAnswer==null){
                // When no security question answer is stored yet, saving and finishing wait for
                // the dialog callback. If the dialog reports false, the activity stays open with
                // savedPattern still filled.
                SecurityQuestionsDialog.show(f, true) { saved ->
                    // The pattern is stored only once the questions have been set.
                    if (saved) {
                        LockUtils.savePatternPassword(hitIndexList)
                        f.finish()
                    }
                }
            } else {
                // With answers already stored, the pattern is saved immediately, a success toast
                // is shown, and the screen closes.
                LockUtils.savePatternPassword(hitIndexList)
                val handler = ToastHelper.mainHandler
                ToastHelper.showSuccess(androidx.work.impl.model.f.k(2131953598),false)
                f.finish()
            }
        }else{
            (f.binder.tipText as TextView).text = androidx.work.impl.model.f.k(2131952844)
            f.savedPattern.clear()
            val patternView = f.binder.patternLockerView as PatternLockerView
            patternView.h = true
            patternView.invalidate()
        }
    }

    /**
     * Backspace (key down) with the cursor at the start of a text item acts on the item before it;
     * enter is passed on to the editor.
     */
    fun handleBackspace(focusCurrent: View?, keyCode: Int, action: Int) {
        // An action of 0 is a key down and keyCode 67 is delete. Only that pair, with an
        // LPEditText focused and the cursor at position 0, triggers the merge and delete logic.
        // The enter branch for 66 runs on any action.
        val f = target as HyperTextEditorView

        if (action == 0 && keyCode == 67) {
            if(focusCurrent is LPEditText){
                try {
                    // Cursor at the start of the text: act on the previous item
                    if (focusCurrent.selectionStart == 0) {
                        // At index 0, getChildAt(-1) returns null, so the "no previous view" log
                        // branch handles the first item.
                        val editPosition= f.allRichItemLayout!!.indexOfChild(focusCurrent)
                        val lastView = f.allRichItemLayout!!.getChildAt(editPosition - 1)// Get the previous item
                        val nextView =
                            if (f.allRichItemLayout!!.childCount > editPosition + 1) {
                                f.allRichItemLayout!!.getChildAt(editPosition + 1)
                            } else null

                        // A title before the text is never removed, and the key press does nothing
                        // further.
                        if(lastView is RichTitleView){
                            Log.i("HyperTextEditor", Thread.currentThread().name+":onBackspacePress: 前一个是标题组件,不允许删除")
                        }else if (lastView != null) {// A previous item exists
                            // The three media kinds follow one pattern. When an infoGetter exists,
                            // it decides the deletion through a LayoutCallback tagged 0 for image,
                            // 1 for video and 2 for sound. Otherwise, the view is removed at once.
                            if (lastView is RichImageLayoutView) { // Previous item is an image: ask through the info getter before deleting it
                                val infoGetter = f.infoGetter
                                if(infoGetter!=null){
                                    infoGetter.deleteImage(
                                        LayoutCallback(f, lastView, 0)
                                    )
                                }else{
                                    f.removeImageView(lastView)
                                }

                            }else if(lastView is RichVideoLayoutView){
                                val infoGetter = f.infoGetter
                                if(infoGetter!=null){
                                    infoGetter.deleteVideo(
                                        LayoutCallback(f, lastView, 1)
                                    )
                                }else{
                                    f.removeVideoView(lastView)
                                }

                            }else if(lastView is RichSoundLayoutView){
                                val infoGetter = f.infoGetter
                                if(infoGetter!=null){
                                    infoGetter.deleteSound(
                                        LayoutCallback(f, lastView, 2)
                                    )
                                }else{
                                    f.removeSoundView(lastView)
                                }
                            }else if(lastView is CalveNoListLayoutView) {
                                if(nextView is CalveNoListLayoutView && focusCurrent.length() == 0){
                                    // Empty text between two todo lists: move the next list's items into the previous list
                                    f.notifyItemsUnfocused()
                                    // The previous list's last item is captured before the move,
                                    // so the cursor lands at the old join point and not on a moved
                                    // item.
                                    val lastItem = lastView.getAllTodoListItem().lastOrNull()
                                    val movedItems = nextView.getAllTodoListItem()
                                    if (movedItems != null) {
                                        // The items are detached from their old parent before
                                        // reattaching, because a view cannot be added while it
                                        // still has a parent.
                                        for (item in movedItems) {
                                            nextView.removeView(item)
                                        }
                                        lastView.reattachItems(movedItems)
                                    }
                                    f.allRichItemLayout?.removeView(nextView)
                                    lastItem?.getTodoEditText()?.let { LockUtils.moveCursorToEnd(it) }
                                } else if(focusCurrent.length()>0){
                                    f.mergeTextToLastTodoItem(lastView, focusCurrent)
                                }else{
                                    f.notifyItemsUnfocused()
                                    lastView.focusLastItem()
                                }
                            } else if (lastView is LPEditText) {
                                // Append this text to the previous text item and remove this one
                                val lastEditable = lastView.text!!
                                val currentEditable = focusCurrent.text!!
                                val editTextLength = lastEditable.length
                                f.allRichItemLayout!!.removeView(focusCurrent)
                                if (lastEditable.isNotEmpty() && !lastEditable.endsWith(
                                        "\n"
                                    )
                                ) {
                                    lastEditable.append("\n")
                                }
                                lastEditable.append(currentEditable)
                                lastView.setSelection(
                                    editTextLength,
                                    editTextLength
                                )
                                lastView.requestFocus()
                            }

                        } else {
                            Log.d(
                                "HyperLogUtils",
                                "HyperTextEditor----onBackspacePress------没有上一个view"
                            )
                        }
                    }

                } catch (e: Exception) {
                    // Any failure during merge or delete is printed and swallowed, so the key
                    // handler never throws.
                    e.printStackTrace()
                }
            }
        } else if (keyCode == 66) {
            HyperTextEditorView.handleEnterKey(f)
        }
    }

    /**
     * Remembers the selection of the focused text item when it is valid and tells the selection listeners.
     */
    fun dispatchSelectionChanged(start: Int, end: Int) {
        // A snapshot is kept only for a non-empty range on an editor-tracked, attached text whose
        // current selection matches exactly and whose end is within its length. For example, start
        // 2 and end 2 (a bare cursor) clears lastSelection. Listeners are notified in every case,
        // including when the snapshot was cleared.
        val editor = target as HyperTextEditorView
        if (start >= 0 && end > start) {
            val text = editor.lastFocusEdit
            if (text == null) {
                editor.lastSelection = null
            } else if ((editor.containsEditText(text) || editor.allEditText.any { it === text })
                && text.isAttachedToWindow && text.selectionStart == start && text.selectionEnd == end
                && end <= text.length()
            ) {
                editor.lastSelection = ActiveSelectionSnapshot(text, start, end)
            } else {
                editor.lastSelection = null
            }
        } else {
            editor.lastSelection = null
        }
        for (listener in editor.listeners) {
            listener.onSelectionChanged(start, end)
        }
    }

    /**
     * Registers migrations by start and end version; a later one replaces an earlier one with the same versions.
     */
    fun addMigrations(vararg migrations: Migration) {
        // Migrations are grouped by start version, and each group is a TreeMap keyed by end
        // version so the ends stay sorted. For example, adding 1→2 twice logs a warning and keeps
        // the second one.
        for (migration in migrations) {
            val start = migration.startVersion
            val migrationMap = target as LinkedHashMap<Int, TreeMap<Int, Migration>>
            var targetMap = migrationMap[start]
            if (targetMap == null) {
                targetMap = TreeMap()
                migrationMap[start] = targetMap
            }
            val end = migration.endVersion
            if (targetMap.containsKey(end)) {
                Log.w("ROOM", "Overriding migration " + targetMap[end] + " with " + migration)
            }
            targetMap[end] = migration
        }
    }

    /**
     * target bytes are decoded as UTF-8, and malformed JSON makes the JSONObject constructor
     * throw.
     */
    fun toJson(): JSONObject {
        return JSONObject(String(target as ByteArray, Charsets.UTF_8))
    }

    /**
     * The deadline is reset to 0 even when the activity is finishing. Only the view updates are
     * skipped in that case.
     */
    override fun onForgetFormReady() {
        val activity = target as CHFormConfigurationActivity
        activity.countdownDeadline = 0L
        if (activity.isFinishing) {
            return
        }
        (activity.binder.ninthView as TextView).isEnabled = true
        (activity.binder.ninthView as TextView).text = activity.getString(2131952919)
    }

    /**
     * The count is formatted into the string resource as its single argument. A finishing activity
     * gets no text update.
     */
    override fun showAttemptCount(secondsLeft: Int) {
        val activity = target as CHFormConfigurationActivity
        if (activity.isFinishing) {
            return
        }
        (activity.binder.ninthView as TextView).text = activity.getString(2131953534, secondsLeft)
    }

    /**
     * Changes that arrive while the filter view is updating its own state are ignored, so only
     * user toggles reach firstSwitchChecked.
     */
    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        val filterView = target as TimeLineFilterSwitherView
        if (!filterView.isUpdatingState) {
            filterView.firstSwitchChecked = checked
        }
    }

    /**
     * The success flag is not consulted, and the activity is finished on the main thread either
     * way.
     */
    fun onPurchaseResult(success: Boolean) {
        val activity = target as OnboardingPaywallActivity
        MainScope().launch {
            activity.finish()
        }
    }

    companion object {
        /**
         * Adds the .ttf, .otf, .pfb and .ttc files under [file] to [list], skipping hidden directories.
         */
        @JvmStatic
        fun collectFontFiles(file: File, list: ArrayList<URI>) {
            // A plain file passed at the top level adds nothing, because only directory contents
            // are examined. listFiles returns null for unreadable directories, which are skipped.
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (child in files) {
                        if (child.isDirectory) {
                            // Hidden directories are not descended into. Hidden files are still
                            // checked by their extension.
                            if (!child.name.startsWith(".")) {
                                collectFontFiles(child, list)
                            }
                        } else {
                            // Locale.US lowercasing makes "ARIAL.TTF" match ".ttf" regardless of
                            // the default locale. Names starting with "fonts." are excluded even
                            // when the extension matches, so "fonts.ttf" is skipped.
                            val name = child.name.lowercase(Locale.US)
                            if ((name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".pfb") || name.endsWith(".ttc"))
                                && !name.startsWith("fonts.")) {
                                list.add(child.toURI())
                            }
                        }
                    }
                }
            }
        }
    }
}
