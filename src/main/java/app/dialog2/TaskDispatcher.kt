/*
 * Runs one of many unrelated actions chosen by a case index, after casting a single stored payload
 * to the type that case expects. The constructor fixes both the index and the payload, and invoke
 * reads them on every call, so one instance always repeats the same action. Cases 0, 4, 12, 14, 25
 * and 26 return a computed value, case 27 returns null, and every other case runs for its side
 * effects and falls through to return Unit. A payload of the wrong type for its case makes the
 * cast throw ClassCastException before any work is done.
 */
package app.dialog2

import android.app.Dialog
import android.app.job.JobScheduler
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import app.account.form.EmailAccountClickHandler
import com.lp.channel.china.WechatLoginModeDialog
import app.china.WechatLoginModeHandler
import app.diary.dispatch.MultiActionClickListener
import app.diary.dispatch.PhotoWallDateClickListener
import app.diary.sync.EditorLayoutHolder
import app.diary.sync.EditorMediaPresenter
import app.diary.sync.ToolbarLayoutHelper
import app.diary.util2.DiaryUtils
import app.guide.GuideManager
import app.holders.CameraConfigHolder
import app.teltador.MediaDiagnosticReport
import app.teltador.TeltaDorError
import app.teltador.TeltaDorSession
import app.teltador.TeltaDorSessionSnapshot
import app.teltador.StringTask
import app.media.RichSoundViewAction
import app.notebook.ui.PdfExportTask
import app.notebook.ui.PageFlipView
import app.notebook.ui.ProUpgradeDialog
import app.notebook.ui.ReadingSettingsDialog
import app.notebook.ui.ShelfCallback
import app.notebook.ui.StatusResetTask
import app.notebook.ui.ThemeSwitch
import app.ui.click.ClickDispatcher
import app.util5.AppUtils
import app.util6.ErrorReporter
import garrofen.client.ClientSession
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.channel.china.ChinaLoginActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.lp.diary.time.lock.feature.lock.NumericPasswordSetupActivity
import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageView
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import dev.obtafen.ui.YearImprint
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no state besides the index and the payload. Indexes 0 through 28 pick a named branch, and
 * any other value, including a negative one, runs the final WorkManager reset branch.
 */
class TaskDispatcher(val caseIndex: Int,
    val payload: Any?,
) : Function0<Any?> {
    /**
     * Branches that return inside the when hand back their own value. All the others reach the
     * Unit return at the end.
     */
    override fun invoke(): Any? {
        when (caseIndex) {
    0 -> {
        val exporter = payload as PdfExporter

        val job = exporter.job
        // Returns true when a cancel was requested or when a job exists and is no longer active.
        // For example, a completed job gives true even without a request, and a null job with no
        // request gives false.
        return exporter.cancelRequested || (job != null && !job.isActive)
    }
    1 -> {
        val imageLayout = payload as RichImageLayoutView

        DiaryUtils.logWarning("BaseRichItem", "RichImageLayoutView recycle() 开始回收资源")

        try {
            // 回收 ImageView 内容

            val imageView = imageLayout.imageView
            if (imageView != null) {
                try {
                    // 获取 Drawable 并尝试回收 Bitmap
                    val drawable = imageView.drawable
                    if (drawable != null) {
                        // Only a BitmapDrawable exposes a bitmap that can be recycled. Any other
                        // drawable is left as it is and only its class name is logged.
                        if (drawable is BitmapDrawable) {
                            val bitmap = drawable.bitmap
                            // The isRecycled check stops a second run from recycling the same
                            // bitmap twice. A failure here is only logged, and cleanup of the view
                            // goes on.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                try {
                                    bitmap.recycle()
                                    DiaryUtils.logWarning("BaseRichItem", "RichImageLayoutView bitmap 已回收")
                                } catch (e: Exception) {
                                    Log.w("BaseRichItem", Thread.currentThread().getName() + ":回收bitmap时异常: " + e.message)
                                }
                            }
                        } else {
                            DiaryUtils.logVerbose("BaseRichItem", "RichImageLayoutView drawable不是BitmapDrawable: " + drawable::class.simpleName)
                        }
                    }

                    // 释放 ImageView 的引用
                    imageView.setImageDrawable(null as Drawable?)
                    // Clearing both the drawable and the bitmap leaves the view holding nothing
                    // that points at the recycled bitmap. Drawing a recycled bitmap throws.
                    imageView.setImageBitmap(null)
                } catch (e: Exception) {
                    // A failure while clearing the image is logged and caught here, so the
                    // listener and background cleanup below still runs.
                    Log.e("BaseRichItem", Thread.currentThread().getName() + ":清理ImageView时异常: " + e.message + " localizedMessage:" + e.localizedMessage)
                }
            }

            // Dropping the listeners, background, foreground, tag and animation releases every
            // reference the layout holds to these objects, so the layout no longer keeps them
            // alive.
            imageLayout.setOnClickListener(null)
            imageLayout.setOnLongClickListener(null)
            imageLayout.setOnTouchListener(null)
            imageLayout.background = null
            imageLayout.setForeground(null as Drawable?)
            imageLayout.tag = null
            imageLayout.clearAnimation()

            // System.gc only asks the runtime to collect. The call does not wait for memory to be
            // freed.
            System.gc()

            Log.i("BaseRichItem", Thread.currentThread().getName() + ":RichImageLayoutView recycle() 资源回收完成")
        } catch (e: Exception) {
            // The outer catch means recycling never throws to the caller. Any failure ends as a
            // log line.
            Log.e("BaseRichItem", Thread.currentThread().getName() + ":" + ("RichImageLayoutView recycle() 发生异常: " + e.message) + " localizedMessage:" + e.localizedMessage)
        }
    }
    2 -> {
        val videoLayout = payload as RichVideoLayoutView

        DiaryUtils.logWarning("BaseRichItem", "RichVideoLayoutView recycle() 开始回收资源")

        try {
            // 清理图片资源
            val coverHolder: com.ns.yc.yccustomtextlib.databinding.RichVideoLayoutItemBinding? = videoLayout.binding
            // A null binding skips all image cleanup and goes straight to clearing the fields
            // below.
            if (coverHolder != null) {
                val imageView = coverHolder.ivVideo as RichImageView

                // 只回收 BitmapDrawable 的 bitmap
                val drawable = imageView.getDrawable()
                // As with the image layout, only a bitmap-backed cover is recycled, and the
                // isRecycled check guards against a second recycle.
                if (drawable != null && drawable is BitmapDrawable) {
                    val bitmap = drawable.getBitmap()
                    if (bitmap != null && !bitmap.isRecycled) {
                        try {
                            bitmap.recycle()
                            DiaryUtils.logWarning("BaseRichItem", "RichVideoLayoutView bitmap 已回收")
                        } catch (e: Exception) {
                            Log.w("BaseRichItem", Thread.currentThread().getName() + ":" + "回收 bitmap 时出错: " + e.message)
                        }
                    }
                }

                // 释放 ImageView 引用
                imageView.setImageDrawable(null)
                imageView.setImageBitmap(null)
            }

            // 清理回调和其他资源
            videoLayout.infoGetter = null
            // Because the binding is nulled here, running this case again finds no binding and
            // only clears the two fields.
            videoLayout.binding = null

            Log.i("BaseRichItem", Thread.currentThread().getName() + ":RichVideoLayoutView recycle() 资源回收完成")
        } catch (e: Exception) {
            Log.e("BaseRichItem", Thread.currentThread().getName() + ":" + ("RichVideoLayoutView recycle() 过程中出错: " + e.message) + " localizedMessage:" + e.localizedMessage)
        }
    }
    3 -> {
        // The filter sheet asked to close: it slides out, then dismisses itself.
        val controller = payload as app.notebook.filter.TimeLineFilterSheet
        controller.slideOut(0f)
    }
    4 -> {
        val launchHolder = payload as androidx.work.impl.model.x_2
        // Inflates the layout resource with no parent, using the LaunchActivity held by the
        // payload as its context. The root must be a ViewGroup or the cast throws.
        val contentView = View.inflate(launchHolder.a as LaunchActivity, 2131558792, null) as ViewGroup
        return contentView
    }
    5 -> {
        val activity = payload as CHEmailAccountManagerActivity

        // The account is deleted only when stored credentials exist and both the email and the
        // password are non-empty. In every other case this branch does nothing.
        val credentials = com.google.android.gms.internal.measurement.D1_2.p()
        if (credentials != null) {
            val accountId = credentials.email
            if (!accountId.isNullOrEmpty()) {
                val accessToken = credentials.password
                if (!accessToken.isNullOrEmpty()) {
                    val callback = EmailAccountClickHandler(activity, 6)
                    // The result of the deletion goes to the EmailAccountClickHandler built for
                    // the same activity.
                    ErrorReporter.getAuthHandler().deleteAccount(accountId, accessToken, callback)
                }
            }
        }
    }

    6 -> {
        val pageFlipView = payload as PageFlipView

        pageFlipView.invalidate()
    }
    7 -> {
        val themeSwitch = payload as ThemeSwitch

        themeSwitch.toggle()
    }
    8 -> {
        val shelfCallback = payload as ShelfCallback

        shelfCallback.invoke()
    }
    9 -> {
        val exportTask = payload as PdfExportTask

        // Dispatchers.Main.immediate starts the reset at once, with no posting, when the caller is
        // already on the main thread. On any other thread it is posted to the main thread.
        CoroutineScope(Dispatchers.Main.immediate).launch { StatusResetTask(exportTask).run() }
    }
    10 -> {
        val dialog = payload as ProUpgradeDialog

        dialog.dismiss()
    }
    11 -> {
        val dialog = payload as ReadingSettingsDialog

        dialog.dismiss()
    }
    12 -> {
        val yearImprint = payload as YearImprint

        // Loads a new Typeface from the asset each time this runs. createFromAsset throws a
        // RuntimeException if the font file is missing.
        return Typeface.createFromAsset(yearImprint.config.assets as AssetManager, "fonts/RobotoSlab-ExtraBold-Digits.ttf")
    }
    13 -> {
        val activity = payload as OnboardingPaywallActivity

        // The cloud sequence is notified before openHome, so the notice goes out while this
        // activity is still the one in front.
        GuideManager.notifyAccountCloudSeq()
        activity.openHome()
    }
    14 -> {
        val session = payload as ClientSession

            val context = session.owner as Context
            // Looks up this app's own package. The first format argument is the last dot-separated
            // segment of the name, and a package name with no dot is used whole.
            val packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            val packageName = packageInfo.packageName
            // For package "com.example.notes" with versionName "2.0" on Android 14, this yields
            // "notes/2.0 (com.example.notes; build:1; Android 14) GarrofenSDK/0.2.3". A null
            // versionName prints as "null".
            return String.format(
                "%s/%s (%s; build:%s; Android %s) GarrofenSDK/%s",
                packageName.split(".").last(),
                packageInfo.versionName,
                packageInfo.packageName,
                "1",
                Build.VERSION.RELEASE,
                "0.2.3"
            )

    }
    15 -> {
        val dialog = payload as BottomSheetDialog

        dialog.dismiss()
    }
    16 -> {
        val activity = payload as NumericPasswordSetupActivity

        activity.finish()
    }
    17 -> {
        val activity = payload as CustomMoodCreateActivity

        PremiumGate.startPerActivityDefault(activity, 6)
    }
    18 -> {
        val activity = payload as ChinaLoginActivity

        Log.i("ChinaLoginActivity", Thread.currentThread().getName() + ":" + "点击微信登录")
        // The WeChat handler is bound to the same activity that owns the dialog.
        val dialog = WechatLoginModeDialog(activity, WechatLoginModeHandler(activity, 1))
        dialog.show()
    }
    19 -> {
        val activity = payload as PhotoWallActivity

        val visibleFrame = Rect()
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame)
        // The dialog is built only while the activity is alive and its visible frame is non-empty.
        // The width and height below are derived from that frame.
        if (!activity.isFinishing() && !activity.isDestroyed() && !visibleFrame.isEmpty()) {
            val wrapper = AppDialogs.wrapWithFontScale(activity)
            val dialog = Dialog(wrapper, R.style.ThemeOverlay_YourDiary_Dialog_Glass)
            dialog.setOwnerActivity(activity)
            dialog.setCanceledOnTouchOutside(true)

            val contentView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_filter, null as ViewGroup?)
            val themeColors = AppDialogs.getThemeColors()
            PhotoWallActivity.tintViewTree(contentView, themeColors.text, false)
            val titleText = contentView.findViewById<TextView>(R.id.texts)
            val dateView = contentView.findViewById<TextView>(R.id.colors)
            val fromButton = contentView.findViewById<View>(R.id.time_text)
            val toButton = contentView.findViewById<View>(R.id.dim_overlay)
            val cancelButton = contentView.findViewById<TextView>(R.id.cancel)
            val confirmButton = contentView.findViewById<TextView>(R.id.confirm)
            // The title and date labels use the secondary text colour. The two range buttons get a
            // rounded neutral background and become focusable.
            for (textView in listOf(titleText, dateView)) {
                textView.setTextColor(themeColors.secondaryText)
            }
            for (button in listOf(fromButton, toButton)) {
                button.setBackground(activity.createRoundedBackground(13f, themeColors.neutralFill))
                button.setFocusable(true)
            }
            PhotoWallActivity.styleDateButton(activity, cancelButton, themeColors.neutralFill, themeColors.secondaryText)
            PhotoWallActivity.styleDateButton(activity, confirmButton, themeColors.primaryFill, themeColors.primaryInk)

            // Ref.LongRef boxes let the labels, both date listeners and the confirm listener share
            // the same start and end values, so a change made by either button is what confirm
            // reads.
            val start = Ref.LongRef()
            val startTime = activity.startTime
            // The start is taken from the current startTime if set. Otherwise it comes from
            // savedEndTime, and if that is also null, from now stepped back by one in calendar
            // field 1.
            val monthStartMillis: Long = if (startTime != null) {
                startTime
            } else {
                val calendar = Calendar.getInstance()
                val savedEndTime = activity.savedEndTime
                if (savedEndTime != null) {
                    calendar.setTimeInMillis(savedEndTime.toLong())
                } else {
                    calendar.add(1, -1)
                }
                calendar.getTimeInMillis()
            }
            start.element = monthStartMillis
            // The chosen start is snapped to the start of its month before any other use.
            start.element = PhotoWallActivity.getMonthStartMillis(monthStartMillis)
            val end = Ref.LongRef()
            val endTime = activity.endTime
            val monthEndMillis: Long = if (endTime != null) {
                endTime
            } else {
                System.currentTimeMillis()
            }
            end.element = monthEndMillis
            // The end defaults to the current time and is snapped to the end of its month.
            end.element = PhotoWallActivity.getMonthEndMillis(monthEndMillis)
            // If the end falls before the start, for example a January endTime with a March start,
            // the end moves to the end of the start's month, here March.
            if (end.element < start.element) {
                end.element = PhotoWallActivity.getMonthEndMillis(start.element)
            }

            PhotoWallActivity.updateDateLabels(activity, start, end, titleText, dateView)

            fromButton.setOnClickListener(
                PhotoWallDateClickListener(activity, start, end, titleText, dateView)
            )
            // Both buttons get the same shared refs, but the "to" button passes end before start,
            // so the listener changes the other bound.
            toButton.setOnClickListener(
                PhotoWallDateClickListener(end, start, activity, titleText, dateView)
            )

            cancelButton.setOnClickListener(
                ClickDispatcher(activity, 13, dialog)
            )

            // The confirm listener reads the shared start and end refs when it is clicked.
            confirmButton.setOnClickListener(
                MultiActionClickListener(start, end, activity, dialog, 0)
            )

            val scrollView = ScrollView(dialog.getContext())
            scrollView.addView(contentView)
            // The width is 384 dp, capped at the visible width minus 32 dp, and never less than 1
            // px. If dpToPx(384) is 1152 and the frame is 1080 px wide with dpToPx(32) of 96, the
            // width is 984.
            var targetWidth = AppUtils.dpToPx(384).coerceAtMost(visibleFrame.width() - AppUtils.dpToPx(32)).coerceAtLeast(1)
            val widthSpec = View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY)
            // The height is a cap, not a fixed size. The scroll view may measure shorter than the
            // computed limit, which is never below 1.
            val heightSpec =
                View.MeasureSpec.makeMeasureSpec(
                    com.tencent.mm.opensdk.modelbiz.a_2.b(48, visibleFrame.height()).coerceAtLeast(1),
                    View.MeasureSpec.AT_MOST
                )
            // Measuring before setContentView gives the measured height that setLayout uses below,
            // so the window matches its content.
            scrollView.measure(widthSpec, heightSpec)

            dialog.setContentView(scrollView)

            val window = dialog.getWindow()
                ?: throw IllegalArgumentException("Required value was null.")
            window.setLayout(targetWidth, scrollView.getMeasuredHeight())
            // Screens with a smallest width of 600 dp or more get a centred dialog. Smaller
            // screens dock it at the bottom, and y lifts it 12 dp above the bottom edge.
            val isTablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600
            if (isTablet) {
                window.setGravity(Gravity.CENTER)
            } else {
                window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
                val attributes = window.getAttributes()
                attributes.y = AppUtils.dpToPx(12)
                window.setAttributes(attributes)
            }
            AppDialogs.setupDialogWindow(activity, dialog)

        }
    }
    20 -> {
        val session = payload as TeltaDorSession

        session.recordImported()
    }
    21 -> {
        val session = payload as TeltaDorSessionSnapshot

        // The report has a header, the session fields, and then the app, device and Android lines.
        // Each build value passes through sanitizeText with its own first argument.
        val builder = StringBuilder()
        builder.append("YourDiary media session v1\n")
        builder.append("event=session_finished\n")
        MediaDiagnosticReport.appendSession(builder, session)
        builder.append("app=${MediaDiagnosticReport.sanitizeText(40, "2.39")} (150) china/release").append('\n')
        builder.append("device=${MediaDiagnosticReport.sanitizeText(40, Build.MANUFACTURER)}/${MediaDiagnosticReport.sanitizeText(40, Build.BRAND)}/${MediaDiagnosticReport.sanitizeText(80, Build.MODEL)}").append('\n')
        builder.append("android=${MediaDiagnosticReport.sanitizeText(24, Build.VERSION.RELEASE)} api=${Build.VERSION.SDK_INT}").append('\n')

        // The whole text is trimmed before truncateReport, so trailing newlines are removed first.
        val report = MediaDiagnosticReport.truncateReport(builder.toString().trim())

        // The log file is always written. The upload happens only when the session has
        // shouldUpload set.
        ErrorReporter.writeFile("session.log", StringTask(report, 0))
        if (session.shouldUpload) {
            ErrorReporter.getAuthHandler().uploadError(TeltaDorError(report))
        }
    }
    22 -> {
        val soundLayout = payload as RichSoundLayoutView

        // The sound action is dispatched only when both a path and a handler are present. If
        // either is null, the tap does nothing.
        val path = soundLayout.getSoundPath()
        if (path != null) {
            val soundHandler = soundLayout.soundHandler
            if (soundHandler != null) {
                soundHandler.dispatch(RichSoundViewAction(soundLayout, path))
            }
        }
    }
    23 -> {
        val failure = payload as Throwable

        // Only the exception's class name goes into the log. The text "localizedMessage:null" is
        // written whatever the failure says.
        val message = "Live import failed type=${failure::class.java.name}"

        Log.e("DataPresenter", Thread.currentThread().getName() + ":" + message + " localizedMessage:null")
    }
    24 -> {
        val presenter = payload as EditorMediaPresenter

        presenter.viewModel.load()
    }
    25 -> {
        val holder = payload as EditorLayoutHolder
        val context = holder.scope
        // The !! operators throw NullPointerException if the editor or the toolbar has not been
        // set on the holder.
        val richTextEditor = holder.richTextEditor!!
        val inputToolBar = holder.inputToolBar!!
        return ToolbarLayoutHelper(context, richTextEditor, inputToolBar)
    }
    26 -> {
        val holder = payload as CameraConfigHolder
        // Casts the stored config to CameraInfoInternal and returns the supported resolutions it
        // reports for the given format argument.
        return (holder.config as androidx.camera.core.impl.CameraInfoInternal).getSupportedResolutions(34)
    }
    27 -> {
        val activity = payload as androidx.activity.ComponentActivity
        activity.reportFullyDrawn()
        // Unlike the other side-effect cases, this one returns null rather than Unit.
        return null
    }
    28 -> {
        // Enqueues the continuation unless its prerequisites form a cycle
        var enqueueInProgress = false
        val continuation = payload as androidx.work.impl.WorkContinuationImpl

        // The set starts with this continuation's own ids. A cycle is found if any of them appears
        // among the ids that prerequisitesFor returns for its parents.
        val prerequisites = HashSet<String>()
        prerequisites.addAll(continuation.ids)
        val parents = androidx.work.impl.WorkContinuationImpl.prerequisitesFor(continuation)
        var hasCycles = false
        val iterator = prerequisites.iterator()

        while (iterator.hasNext()) {
            if (parents.contains(iterator.next())) {
                hasCycles = true
                break
            }
        }

        prerequisites.removeAll(continuation.ids.toSet())

        if (hasCycles) {
            throw IllegalStateException("WorkContinuation has cycles (" + continuation + ")")
        } else {
            val starter = continuation.workManagerImpl
            val database = starter.workDatabase
            val configuration = starter.configuration
            // setTransactionSuccessful runs only if addToDatabase returns without throwing. The
            // finally block always ends the transaction, so a throw rolls back every insert.
            database.beginTransaction()

            try {
                // addToDatabase checks the content-uri trigger limits against configuration and
                // nests its own transaction inside this one.
                enqueueInProgress = androidx.work.impl.utils.EnqueueRunnable(continuation).addToDatabase()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }

            // The schedulers run only when addToDatabase reports true, and only after the
            // transaction has been committed.
            if (enqueueInProgress) {
                androidx.work.impl.Schedulers.schedule(configuration, starter.workDatabase, starter.schedulers)
            }

        }
    }
    else -> {
        // Cancels every pending job, runs the dao's shared update statement in a transaction, then reschedules
        val workManager = payload as androidx.work.impl.WorkManagerImpl
        val context = workManager.applicationContext
        // On API level 34 and above, every job of this app is first cancelled in one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            (context.getSystemService("jobscheduler") as JobScheduler).cancelAll()
        }

        // Pending jobs are then listed and cancelled one by one. Each cancel is wrapped in
        // runCatching, so one failing id does not stop the rest.
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        // A scheduler that throws while listing counts as having no pending jobs.
        val pendingJobs = runCatching { jobScheduler.allPendingJobs }.getOrNull()
        if (pendingJobs != null && !pendingJobs.isEmpty()) {
            for (info in pendingJobs) {
                runCatching { jobScheduler.cancel(info.getId()) }
            }
        }

        val database = workManager.workDatabase
        val dao = database.workSpecDao()
        // The dao's shared update statement runs in its own transaction and is handed back after.
        dao.resetScheduledState()

        // Scheduling runs only after the cancellations and the dao reset, so it starts from the
        // reset state.
        androidx.work.impl.Schedulers.schedule(workManager.configuration, database, workManager.schedulers)
    }
}
        // Returned by every branch that did not return its own value earlier.
        return Unit
    }
}
