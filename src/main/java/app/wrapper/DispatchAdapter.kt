/*
 * Holds one target object with an integer tag and exposes many unrelated callbacks and helpers,
 * most of which cast the target to the one type they work on: diary-app views and activities, a
 * MediaCodec, a ByteBuffer, a ContentResolver or Resources, a StringBuilder or a Context. Which
 * methods may be called therefore depends on what the chosen constructor stored, and only
 * createLoader reads the tag. The longest flow is the sound-recorder permission result: it sets up
 * the shared RecordService config, clears a temp directory, sets listeners on the RecordHelper
 * singleton, starts the service and then the on-screen timer. The Lottie cache helpers share one
 * directory and one naming scheme between lookup and write.
 */
package app.wrapper

import kotlinx.coroutines.launch
import app.view.ViewActionTask
import android.content.ContentResolver
import android.content.Intent
import android.content.res.Resources
import android.hardware.camera2.CameraCaptureSession
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.databinding.SoundRecordBinding
import app.core.bridge.TaggedHolder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import app.dispatch3.DispatchingCallback
import androidx.media3.decoder.CryptoInfo as CryptoBuffer
import com.airbnb.lottie.network.FileExtension
import java.io.EOFException as EndOfFileException
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.lp.channel.china.WechatScanLoginActivity
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import com.lp.diary.time.lock.feature.lock.NumericPasswordSetupActivity
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.FooterActionListener
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordConfig
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordHelper
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordHelper.RecordState
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordService
import app.common.util.AppContextProvider
import app.common.util.CollectionUtils
import app.common2.FlagProvider
import com.lp.diary.time.lock.application.LockTimeApplication
import app.dispatch2.TaggedDispatcher
import com.lp.diary.time.lock.feature.panel.sound.RecordTimer
import com.blankj.utilcode.util.FileUtils as CoroutineContextUtils
import app.notebook.filter.SelectionCallback
import app.notebook.filter.TimeLineFilterSheet
import layout.PreferenceFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.ResourceLoader
import com.bumptech.glide.load.model.UriLoader
import appinfo.AppInfoUtil
import org.jsoup.nodes.TextNode as ActionHolder
import org.jsoup.nodes.Node as MarkupNode
import org.jsoup.nodes.Element as PendingMedia
import org.jsoup.internal.StringUtil
import app.media.AppHolder
import app.onboarding.PaywallMessageLambda
import app.onboarding.PaywallRefreshLambda
import org.json.JSONObject
import app.callback2.PageLifecycleListener
import app.panel.SoundRecordActionHandler
import purchase.PurchaseCallback
import app.util6.ErrorReporter
import richeditor.view.HyperTextEditorView
import diary.search.DiarySearchFilterParam
import app.support.ServiceHolder
import R.TaskRunnable
import app.util.Helpers
import app.china.WechatScanSignature
import app.china.WechatStatusRunnable

/**
 * tag and target are fixed at construction; each method that touches target casts it unchecked to
 * its own type, so only methods matching the stored object may be called, and nullable casts such
 * as target as View? let a null target through.
 */
open class DispatchAdapter(@JvmField val tag: Int, @JvmField val target: Any?) :
    FooterActionListener, SelectionCallback,
    PurchaseCallback, PageLifecycleListener, Callback, permission.PermissionResultListener {

    /**
     * No-argument form: tag 23 with a fresh AtomicBoolean that starts false.
     */
    constructor() : this(23, AtomicBoolean(false))

    /**
     * Stores the capture session under tag 29; options is not kept.
     */
    constructor(session: CameraCaptureSession, options: Any?) : this(29, session)

    // Picks the API 31 implementation where available and installs it right away.
    constructor(activity: LaunchActivity) : this(
        5,
        activity.installSplashScreen()
    )

    /**
     * Tag 21 wraps a buffer for the unsigned read helpers below.
     */
    constructor(buffer: ByteBuffer) : this(21, buffer) {
        // Sets the buffer's own order to big-endian; readUnsignedShort assembles its value byte by
        // byte and does not depend on it.
        buffer.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the result wraps content in both width and
     * height.
     */
    fun s(): ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(-2, -2)

    fun onRelease() {}

    /**
     * Needs a NumericPasswordSetupActivity target; stopping simply finishes that activity.
     */
    override fun onStop() = (target as NumericPasswordSetupActivity).finish()

    override fun onStart() {}

    /**
     * Picks a view to focus and posts a ViewActionTask to it; does nothing when target is null.
     */
    fun focusEditor() {
        val rootOwner = target as View?
        if (rootOwner != null) {
            // A target that is itself a text editor, or is shown in the layout editor, takes focus
            // directly; otherwise whichever view already holds focus in the same window is used.
            val view: View? = if (rootOwner.isInEditMode || rootOwner.onCheckIsTextEditor()) {
                rootOwner.requestFocus()
                rootOwner
            } else {
                rootOwner.rootView.findFocus()
            }
            // With no focused view, falls back to the window's android.R.id.content container.
            val findViewById =
                view ?: rootOwner.rootView.findViewById<View>(android.R.id.content)
            // The task is posted only while the chosen view's window has focus; otherwise the call
            // ends with no effect.
            if (findViewById != null && findViewById.hasWindowFocus()) {
                findViewById.post(ViewActionTask(0, findViewById))
            }
        }
    }

    /**
     * Hides the soft keyboard for the window holding the target view; a null target is ignored.
     */
    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            // input_method is the Context.INPUT_METHOD_SERVICE name, which is why the cast to
            // InputMethodManager below holds.
            val systemService = view.context.getSystemService("input_method")
            (systemService as InputMethodManager).hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }
    }

    /**
     * Only n2 is used: it is handed to the editor to recompute its bottom padding; n is ignored.
     */
    fun setDimensions(n: Int, n2: Int) {
        (target as HyperTextEditorView).refreshBottomPaddingOnLayoutChange(n2)
    }

    /**
     * Forwards the chosen filter to the sheet's callback when one is set, then slides the sheet
     * out in either case.
     */
    override fun onSelected(filter: DiarySearchFilterParam) {
        val sheet = target as TimeLineFilterSheet
        sheet.callback?.onSelected(filter)
        sheet.slideOut(0.0f)
    }

    /** Tag 18: the record-audio permission request of the sound recorder (SoundRecordActionHandler). */
    override fun onPermissionResult(grantedList: ArrayList<*>, deniedList: ArrayList<*>) = startRecording(grantedList, deniedList)

    /**
     * Starts a recording only when nothing was denied; the granted list is not read. The order is:
     * config set up, temp directory prepared, RecordHelper listeners set, service started, timer
     * started last.
     */
    fun startRecording(granted: ArrayList<*>, denied: ArrayList<*>) {
        if (denied.isEmpty()) {
            val view = target as SoundRecordView

            val binding = view.mViewBinding as SoundRecordBinding?
            if (binding != null) {
                // Sets the indicator layout's background to a fixed drawable resource when the
                // binding exists.
                CollectionUtils.setBackgroundRes(binding.indicatorLayout, 2131231238)
            }

            // 框架配置
            val holder = AppHolder.getInstance()
            // The service start below checks this application field; if it is null no service is
            // started.
            holder.application = LockTimeApplication.instance
            // Turns off AppInfoUtil logging.
            AppInfoUtil.logEnabled = false
            val holder2 = AppHolder.getInstance()
            val wavFormat = RecordConfig.RecordFormat.WAV

            // Format, sample rate, encoding and AGC are changed only while RecordHelper is IDLE,
            // so a recording already in progress keeps its settings.
            if (RecordHelper.getInstance().state === RecordState.IDLE) {
                RecordService.recordConfig.setFormat(wavFormat)
            }
            val holder3 = AppHolder.getInstance()
            AppHolder.getInstance()
            // Requests 16000 Hz; the returned config is stored back only in the idle case below.
            val sampleRateConfig = RecordService.recordConfig.setSampleRate(16000)
            if (RecordHelper.getInstance().state === RecordState.IDLE) {
                RecordService.recordConfig = sampleRateConfig
            }
            val holder4 = AppHolder.getInstance()
            AppHolder.getInstance()
            // Encoding setting 2 is requested the same way and kept only while idle.
            val encodingConfig = RecordService.recordConfig.setEncodingConfig(2)
            if (RecordHelper.getInstance().state === RecordState.IDLE) {
                RecordService.recordConfig = encodingConfig
            }
            val holder5 = AppHolder.getInstance()

            // Unlike the settings around it, this one is applied whatever the recorder state.
            RecordService.recordConfig.setUseOptimizedAudioSource(true)
            val holder6 = AppHolder.getInstance()

            if (RecordHelper.getInstance().state === RecordState.IDLE) {
                RecordService.recordConfig.setUseAGC(true)
            }
            // Recordings go to <filesDir>/TempDataDir.
            val path = Helpers.concatThree(
                AppContextProvider.getApplication().getFilesDir().getAbsolutePath(),
                File.separator,
                "TempDataDir"
            )
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdir()
            }
            // Every existing entry, subdirectories included, is deleted on each start, so files
            // left by an earlier start are removed.
            if (dir.exists()) {
                val children = dir.listFiles()
                for (child in children) {
                    child.deleteRecursively()
                }
            }
            val holder7 = AppHolder.getInstance()
            val dirPath = dir.absolutePath

            // The output path built further down starts from this directory.
            RecordService.recordConfig.setRecordDir(dirPath)
            val content = PreferenceFactory.buildMessage(

                "startRecord recordDir.absolutePath:", dir.getAbsolutePath(),
                "content"
            )
            Log.i(
                "SoundRecordView",
                Thread.currentThread().name + ":" + content
            )
            // Each start replaces the view's timer with a new RecordTimer driven by
            // SoundRecordActionHandler(view, 3).
            view.recordTimer = RecordTimer(SoundRecordActionHandler(view, 3))
            val holder8 = AppHolder.getInstance()
            val tipDialog = FlagProvider(7)
            // Listeners live on the RecordHelper singleton, so a later start replaces the ones set
            // here.
            RecordHelper.getInstance().stateListener = tipDialog
            // The view builds its stop-confirmation dialog itself when none is set.
            view.dialogHelper = null
            val holder9 = AppHolder.getInstance()
            val dispatchHandler = ServiceHolder(view)

            AppInfoUtil.logInfo(
                "RecordService",
                "setRecord RecordHelper.getInstance().setRecordMergeListener(recordMergeListener) recordMergeListener: " + dispatchHandler
            )
            // Merge events go to a ServiceHolder wrapping this view.
            RecordHelper.getInstance().recordMergeListener = dispatchHandler
            AppInfoUtil.logInfo(
                "c",
                "setRecordMergeListener recordMergeListener: " + dispatchHandler
            )
            val holder10 = AppHolder.getInstance()
            val callbackAdapter = DispatchingCallback(1, view)
            // Results are delivered through DispatchingCallback(1, view).
            RecordHelper.getInstance().resultListener = callbackAdapter

            // 启动录音
            val starter = AppHolder.getInstance()
            var outputPath: String? = null
            // Without an application in AppHolder only a warning is logged and no service is
            // started; the timer below still runs.
            if (starter.application == null) {
                AppInfoUtil.logWarn("d", "未进行初始化")
            } else {
                AppInfoUtil.logDebug("d", "start...")
                val ctx = starter.application
                val intent = Intent(ctx, RecordService::class.java)
                // The intent carries action_type 1 and, further down, the output file path as
                // extras.
                intent.putExtra("action_type", 1)
                val recordDFix = RecordService.recordConfig.recordDir
                // If the directory can neither be found nor created, an error is logged,
                // outputPath stays null and the service is still started with a null path extra.
                if (!CoroutineContextUtils.createOrExistsDir(recordDFix)) {
                    AppInfoUtil.logError("RecordService", "文件夹创建失败：%s", recordDFix)
                } else {
                    Locale.getDefault()
                    val dateFormat: DateFormat = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE)
                    // The name is record_ plus the current time as year, month and day digits,
                    // then hours, minutes and seconds separated by underscores, formatted with a
                    // fixed locale rather than the device default.
                    val fileName = "record_" + dateFormat.format(Date(System.currentTimeMillis()))
                    Locale.getDefault()
                    // Path is the directory, a separator, the file name and the configured
                    // format's extension, e.g. .../TempDataDir/record_<time> followed by the WAV
                    // extension.
                    outputPath = Helpers.concatThree(recordDFix + File.separator, fileName, RecordService.recordConfig.format.extension)
                }
                intent.putExtra("path", outputPath)
                ctx.startService(intent)
            }

            val recordTimer = view.recordTimer
            // Starts the timer only if it is not running: records the start time, marks it running
            // and posts the first tick one second later; with no task or handler it stays marked
            // running and no tick is posted.
            if (recordTimer != null && !recordTimer.running) {
                recordTimer.startTime = System.currentTimeMillis()
                recordTimer.running = true
                val task = recordTimer.task
                if (task != null) {
                    val handler = recordTimer.handler
                    if (handler != null) {
                        handler.postDelayed(task, 1000L)
                        return
                    }
                }
            }
        }
    }

    /**
     * layout must not be null; the !! throws a NullPointerException otherwise.
     */
    override fun onCommentLongPress(diary: Diary, comment: DiaryComment?, layout: LinearLayout?) {
        (target as DiaryPreviewActivity).showCommentSheet(diary, comment, layout!!)
    }

    // The preview footer's Delete asks before the entry goes to the recycle bin (DeleteOrEditDiaryAction, mode 0).
    override fun onDiaryDelete(diary: Diary) {
        // A diary without an id returns here and nothing is shown.
        com.lp.diary.time.lock.feature.dialog.DeleteOrEditDiaryAction(target as DiaryPreviewActivity, diary.id ?: return, 0).invoke()
    }
    override fun onDiaryOpen(diary: Diary) {}
    override fun onDiaryShare(diary: Diary) {
        // Sharing opens the preview activity's diary dialog for this entry.
        DiaryPreviewActivity.showDiaryDialog(target as DiaryPreviewActivity, diary)
    }

    /**
     * The MediaCodec methods need a MediaCodec target and pass each call straight through.
     */
    fun setCodecParameters(bundle: Bundle) {
        (target as MediaCodec).setParameters(bundle)
    }

    fun flush() {}

    fun start() {}

    /**
     * n is the input buffer index, n2 the byte count, n3 the presentation time in microseconds and
     * n4 the flags; data always starts at offset 0.
     */
    fun queueInput(n: Int, n2: Int, n3: Long, n4: Int) {
        (target as MediaCodec).queueInputBuffer(n, 0, n2, n3, n4)
    }

    fun queueSecureInput(n: Int, buffer: CryptoBuffer, l: Long, n3: Int) {
        // Uses the framework MediaCodec.CryptoInfo held inside the media3 CryptoInfo; offset is
        // again 0.
        val cryptoInfo = buffer.frameworkCryptoInfo
        (target as MediaCodec).queueSecureInputBuffer(
            n,
            0,
            cryptoInfo,
            l,
            n3
        )
    }

    fun shutdown() {}

    /**
     * str is not read. A logged-in user only gets a background cloud-drive sync with
     * TaggedHolder(8, activity) as its callback; otherwise the loading dialog is closed and the
     * purchase dialog shown.
     */
    override fun startCloudSync(str: String) {
        ErrorReporter.getInstance().getEventTracker()
        ErrorReporter.getInstance().getEventTracker()
        if (ErrorReporter.getInstance().hadLogin()) {
            ErrorReporter.getInstance().executeBackgroundSyncCloudDrive(
                TaggedHolder(8, target as OnboardingPaywallActivity)
            )
            return
        }
        OnboardingPaywallActivity.dismissLoadingDialog(target as OnboardingPaywallActivity)
        OnboardingPaywallActivity.showPurchaseDialog(target as OnboardingPaywallActivity)
    }

    override fun cancel() {
        // Runs the refresh lambda on the main dispatcher in a newly created MainScope.
        kotlinx.coroutines.MainScope().launch(block = PaywallRefreshLambda(target as OnboardingPaywallActivity) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    override fun onFailure(msg: String) {
        // Same pattern: the failure message goes to PaywallMessageLambda on the main dispatcher.
        kotlinx.coroutines.MainScope().launch(block = PaywallMessageLambda(target as OnboardingPaywallActivity, msg) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    /**
     * Network failure of the signature request: logged, then status 3 is posted to the UI thread,
     * since OkHttp delivers these callbacks off the main thread.
     */
    override fun onFailure(call: Call, e: IOException) {
        val text = "获取微信扫码签名失败: " + e
        Log.e(
            "WechatScanLoginActivity",
            Thread.currentThread().name + ":" + text + " localizedMessage:" + null
        )
        val activity = target as WechatScanLoginActivity
        activity.runOnUiThread(
            WechatStatusRunnable(activity, 3)
        )
    }

    override fun onResponse(call: Call, response: Response) {
        // A response body can be read only once, so it is turned into a string here and reused
        // below.
        val body = response.body
        val str = body?.string()
        val isSuccessful = response.isSuccessful
        val activity = target as WechatScanLoginActivity
        // Statuses posted to the activity: 0 for an HTTP failure or empty body, 1 for a code field
        // other than 200, 2 for a parse failure or missing data, 3 for the network failure above.
        if (!isSuccessful || str == null || str.length == 0) {
            activity.runOnUiThread(
                WechatStatusRunnable(activity, 0)
            )
            return
        }
        try {
            val json = JSONObject(str)
            // A missing code reads as -1 and so counts as a failure.
            if (json.optInt("code", -1) != 200) {
                activity.runOnUiThread(
                    WechatStatusRunnable(activity, 1)
                )
            } else {
                val jSONObject2 = json.optJSONObject("data")
                if (jSONObject2 == null) {
                    // Thrown only to reach the catch block below, which reports status 2.
                    throw IllegalStateException("data empty")
                }
                // On success the five signature fields go to the activity through
                // TaskRunnable(activity, 7, ...); appId and scope fall back to fixed defaults, the
                // other fields to empty strings.
                activity.runOnUiThread(
                    TaskRunnable(activity, 7, WechatScanSignature(
                        jSONObject2.optString("appId", "YOUR_WECHAT_APP_ID"),
                        jSONObject2.optString("scope", "snsapi_userinfo"),
                        jSONObject2.optString("nonceStr"),
                        jSONObject2.optString("timestamp"),
                        jSONObject2.optString("signature")
                    )
                )
                )
            }
        } catch (e2: Exception) {
            // Any exception from parsing, including the missing-data case, is logged and ends
            // here.
            val logMsg = PreferenceFactory.buildMessage(
                "解析微信扫码签名失败: ", e2.message,
                "content"
            )
            Log.e(
                "WechatScanLoginActivity",
                Thread.currentThread().name + ":" + logMsg + " localizedMessage:" + null
            )
            activity.runOnUiThread(
                WechatStatusRunnable(activity, 2)
            )
        }
    }

    fun onFailure() {}

    /**
     * Text-extraction step over a StringBuilder target: text nodes add whitespace-normalised text,
     * block elements and br add one separating space; n is not read.
     */
    fun appendNodeText(node: MarkupNode, n: Int) {
        val sb = target as StringBuilder
        if (node is ActionHolder) {
            // The last argument strips leading whitespace when the builder already ends in a
            // space, so text " a" after "x " gives "x a", not "x  a".
            StringUtil.appendNormalisedWhitespace(sb, node.wholeText, sb.isNotEmpty() && sb[sb.length - 1] == ' ')
        } else if (node is PendingMedia) {
            // No space is added at the very start or after an existing trailing space: "Hello"
            // followed by a p element becomes "Hello ".
            if (sb.length > 0) {
                val tag = node.tag()
                if ((tag.isBlock || tag.normalName().equals("br")) && !(sb.isNotEmpty() && sb[sb.length - 1] == ' ')) {
                    sb.append(' ')
                }
            }
        }
    }

    fun appendSpaceAfter(node: MarkupNode, n: Int) {
        // After a block followed by an ActionHolder sibling, at most one space is added, so repeated
        // block ends don't stack spaces.
        if (node is PendingMedia && node.tag().isBlock && node.nextSibling() is ActionHolder) {
            // Example: "abc" after a block whose next sibling is text becomes "abc ", while "abc "
            // is left as it is.
            val sb = target as StringBuilder

            if (sb.isNotEmpty() && sb[sb.length - 1] == ' ') return
            sb.append(' ')
        }
    }

    /**
     * The size and padding getters need an ExtendedFloatingActionButton target.
     */
    fun getHeight(): Int {
        return (target as ExtendedFloatingActionButton).measuredHeight
    }

    fun getPaddingEnd(): Int {
        return (target as ExtendedFloatingActionButton).paddingEnd
    }

    fun getPaddingStart(): Int {
        return (target as ExtendedFloatingActionButton).paddingStart
    }

    fun getWidth(): Int {
        val extendedFloatingActionButton = target as ExtendedFloatingActionButton

        // Measured width minus twice the smaller padding, plus both paddings: width 200, start 16,
        // end 24 gives 200 - 32 + 40 = 208; equal paddings return the measured width unchanged.
        return (extendedFloatingActionButton.getMeasuredWidth() - (minOf(extendedFloatingActionButton.paddingStart, extendedFloatingActionButton.paddingEnd) * 2)) + extendedFloatingActionButton.paddingStart + extendedFloatingActionButton.paddingEnd
    }

    /**
     * Each read rebuilds the directory under the Context target's cache dir: a plain file of that
     * name is deleted and the directory created if missing.
     */
    val networkCacheDir: File
        get() {
            val dir = File((target as android.content.Context).getCacheDir(), "lottie_network_cache")
            if (dir.isFile) dir.delete()
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

    /**
     * Tries JSON, then ZIP, then GZIP names for the key and returns the first file that exists, or
     * null. Only final names are checked, so a file still under writeToCache's temp name is not
     * found.
     */
    fun findCachedFile(str: String): File? {
        val file =
            File(networkCacheDir, buildCacheFileName(str, FileExtension.JSON, false))
        if (file.exists()) return file
        val file2 =
            File(networkCacheDir, buildCacheFileName(str, FileExtension.ZIP, false))
        if (file2.exists()) return file2
        val file3 = File(
            networkCacheDir,
            buildCacheFileName(str, FileExtension.GZIP, false)
        )
        if (file3.exists()) return file3
        return null
    }

    @Throws(IOException::class)
    fun writeToCache(str: String, inputStream: InputStream, fileExtension: FileExtension): File {
        // The file is written under the temporary extension name; an existing file of that name is
        // overwritten.
        val fileName = buildCacheFileName(str, fileExtension, true)
        val file = File(networkCacheDir, fileName)
        try {
            val fileOutputStream: OutputStream = FileOutputStream(file)
            try {
                val bArr = ByteArray(1024)
                // Copies in 1024-byte chunks until read returns -1.
                while (true) {
                    val read = inputStream.read(bArr)
                    if (read == -1) break
                    fileOutputStream.write(bArr, 0, read)
                }
                fileOutputStream.flush()
            } finally {
                fileOutputStream.close()
            }
        } finally {
            // The input stream is closed even when writing fails, after the output stream has been
            // closed.
            inputStream.close()
        }
        return file
    }

    /**
     * Returns the next byte as 0..255, so 0xFF reads as 255, not -1; throws EOFException when no
     * bytes remain.
     */
    fun readUnsignedByte(): Short {
        val buf = target as ByteBuffer
        if (buf.remaining() < 1) throw EndOfFileException()
        return (buf.get().toInt() and 0xFF).toShort()
    }

    fun readUnsignedShort(): Int {
        // The left read runs first, so the first byte is the high byte: 0x12 then 0x34 give 0x1234
        // = 4660.
        return readUnsignedByte().toInt() shl 8 or readUnsignedByte().toInt()
    }

    fun skip(n: Long): Long {
        val buf = target as ByteBuffer
        // Skips at most what remains: skip(10) with 4 bytes left moves 4 and returns 4; at the end
        // it returns 0.
        val count = Math.min(buf.remaining().toLong(), n).toInt()
        (buf as Buffer).position(buf.position() + count)
        return count.toLong()
    }

    fun readBytes(n: Int, bArr: ByteArray): Int {
        val buf = target as ByteBuffer
        // Copies up to n bytes into the start of bArr; returns -1 when nothing is left or n is 0,
        // otherwise the count copied.
        val min = Math.min(n, buf.remaining())
        if (min == 0) return -1
        buf.get(bArr, 0, min)
        return min
    }

    fun createUriFetcher(uri: Uri): DataFetcher<Any?> {
        // Needs a ContentResolver target; the Glide fetcher opens the Uri as a stream through it.
        val resolver = target as ContentResolver
        return com.bumptech.glide.load.data.StreamLocalUriFetcher(
            resolver,
            uri
        ) as DataFetcher<Any?>
    }

    fun createLoader(registry: MultiModelLoaderFactory): ModelLoader<*, *> {
        // Tag 16 builds a resource loader on top of the registry's Uri to InputStream loader.
        // Every other tag gets a Uri loader whose fetchers come from createUriFetcher.
        return when (tag) {
            16 -> {
                val uriLoader = registry.build(Uri::class.java, InputStream::class.java)
                val resources = target as Resources
                // Tag 16 needs a Resources target; in the else branch the target must be a
                // ContentResolver whenever a fetcher is created.
                ResourceLoader(resources, uriLoader)
            }
            else -> UriLoader(UriLoader.LocalUriFetcherFactory<Any?> { createUriFetcher(it) })
        }
    }

    companion object {
        // Long keys are replaced by their MD5 hex digest to keep the file name short.
        @JvmStatic
        fun buildCacheFileName(
            str: String,
            fileExtension: FileExtension,
            asTemp: Boolean
        ): String {
            val str2 = if (asTemp) fileExtension.tempExtension() else fileExtension.extension
            var str3 = str.replace(Regex("\\W+"), "")
            // The limit is 242 minus the extension length: with a 5-character extension it is 237,
            // so a 300-character cleaned key becomes 32 hex characters.
            val i = 242 - str2.length
            if (str3.length > i) {
                str3 = try {
                    val instance = MessageDigest.getInstance( "MD5" )
                    val digest = instance.digest(str3.toByteArray(Charset.defaultCharset()))
                    val sb = StringBuilder()
                    // %02x prints each byte, negative ones included, as two lowercase hex digits,
                    // so the 16 digest bytes give 32 characters.
                    for (b in digest) sb.append(String.format("%02x", b))
                    sb.toString()
                } catch (e: NoSuchAlgorithmException) {
                    // Without MD5 the key is cut to exactly the allowed length instead.
                    str3.substring(0, i)
                }
            }
            return Helpers.concatAll("lottie_cache_", str3 , str2)
        }

        @JvmStatic
        fun obtainCollectionItem(
            n: Int,
            n2: Int,
            n3: Int,
            n4: Int,
            z: Boolean,
            z2: Boolean
        ): DispatchAdapter {
            // Wraps an AccessibilityNodeInfo.CollectionItemInfo under tag 9; the arguments are row
            // index, row span, column index, column span, heading and selected, in that order.
            return DispatchAdapter(
                9,
                AccessibilityNodeInfo.CollectionItemInfo.obtain(
                    n,
                    n2,
                    n3,
                    n4,
                    z,
                    z2
                )
            )
        }
    }
}
