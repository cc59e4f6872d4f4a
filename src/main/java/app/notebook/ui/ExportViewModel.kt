/*
 * Runs the notebook video export as a full-screen dialog with three stages: settings with a live
 * preview, generation with a progress bar, and a ready state where the video can be saved, shared
 * or played. onCreate builds the whole view tree once, calls refreshUi, and launches an observer
 * of the export task. restartExport cancels the running jobs, resets the state and launches a page
 * load. The page load, loadSource, scheduleRender and the thumbnail coroutine then carry data from
 * the loaded notebook into the preview image. Counters such as scale and playbackEpoch are bumped
 * and handed to launched work on each restart. refreshUi and updateControls derive every
 * visibility and enabled flag from the shared fields, so they must run after any of those fields
 * change.
 */
package app.notebook.ui

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Switch
import android.widget.VideoView

import androidx.work.impl.model.l_2

import app.notebook.aspect.AspectSelectListener
import app.notebook.callback.ExportCallback
import app.notebook.click.ClickHandler
import notebook.LayoutSettings
import notebook.Notebook
import notebook.NotebookVideoOptions
import notebook.NotebookVideoPreferences
import notebook.ReadingNoticeRepository
import app.notebook.DiaryFileResolver
import app.dialog.DismissHandler
import app.notebook.lifecycle.JobFilter
import app.notebook.prefs.PageSource
import app.util6.ErrorReporter
import app.notebook.rhythm.DurationSelectListener
import app.notebook.ui.MediaCache
import app.lifecycle.task.TaskDispatcher
import app.notebook.toggle.CoverCheckedListener
import app.sticker.ActivityTracker
import app.imageutils.ImageUtils
import app.imageutils.MediaUtils

import com.lp.diary.time.lock.feature.notebook.NotebookActivity

import dev.obtafen.core.NotebookVideoAspectRatio
import dev.obtafen.ui.CoverRenderer
import app.notebook.ui.VideoExportTask.Status
import app.notebook.ui.VideoTaskStartLambda as ObserveExportTask
import app.notebook.ui.TimelineFrameRenderer as FrameRenderer

import java.io.File
import java.math.BigDecimal
import java.util.concurrent.Executors

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * A full-screen dialog using the light no-action-bar Material theme; the activity is both its
 * context and the host passed to the factory.
 */
class ExportViewModel(
    val activity: NotebookActivity,
    val book: Notebook,
    val repository: ReadingNoticeRepository,
    val fileResolver: DiaryFileResolver?,
    val renderer: CoverRenderer,
    val strings: l_2,
    val readingPreferences: PageSource,
    val callback: ExportCallback?
) : Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar) {
    /**
     * Builds every styled label, button and drawable; every dp value in this class is converted
     * through its dpToPx.
     */
    val factory = ActionButtonFactory(activity, strings, activity)
    /**
     * Main.immediate runs launched blocks at once when already on the main thread. SupervisorJob
     * keeps one failing child from cancelling its siblings.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Work launched here runs one block at a time, in submission order, on a single named thread;
     * releasePreview queues preview teardown on it.
     */
    val dispatcher = Executors.newSingleThreadExecutor(NamedThreadFactory(0)).asCoroutineDispatcher()
    var options = NotebookVideoOptions()
    /**
     * Indexes both durationChoices and ErrorReporter.presetFor; the loop in onCreate maps 0, 1 and
     * 2 to slow, normal and fast, so the default 1 is normal.
     */
    var durationIndex = 1
    var settings = LayoutSettings()
    /**
     * Drives refreshUi's visibility choices, handleBack's branching and whether the state image
     * responds to taps.
     */
    var stage = ExportStage.SETTINGS
    /**
     * Holds the teardown jobs queued by releasePreview; entries matched by JobFilter are pruned
     * before each new one is added.
     */
    val jobs = ArrayList<Job>()
    var needsRefresh = false
    /**
     * Snapshot of the options and duration index taken by requestPreview for the refresh
     * coroutine.
     */
    var pendingState: NotebookVideoPreferences? = null
    var refreshJob: Job? = null
    /**
     * Last player that loadSource wrapped in a host; comparing against it makes loadSource act
     * once per player.
     */
    var loadedPlayer: VideoPageRenderer? = null
    /**
     * Copied from previewComplete when a host is loaded; while true, getPosition returns the full
     * timeline duration.
     */
    var previewAvailable = false
    var player: VideoPageRenderer? = null
    var playerState: CoverRendererHost? = null
    internal var frameRenderer: FrameRenderer? = null
    var prepareJob: Job? = null
    var exportJob: Job? = null
    var currentExport: ExportSnapshot? = null
    var pendingExport: ExportSnapshot? = null
    var previewComplete = false
    var previewFailed = false
    var noEntries = false
    var rendering = false
    var renderPending = false
    /**
     * Incremented on every restartExport alongside scale and playbackEpoch.
     */
    var generation = 0
    var generateTask: VideoExportTask? = null
    /** Detaches the dialog from the export task it follows. */
    var previewSource: (() -> Unit)? = null
    var previewSession: MediaCache? = null
    var videoFile: File? = null
    @set:JvmName("setCoverBitmapValue")
    var coverBitmap: Bitmap? = null
    /**
     * Together with waiting, shows the reset button and hides the play button in updateControls.
     */
    var previewLoading = false
    var waiting = false
    /**
     * Preview playback position in seconds, clamped by loadSource to the renderable range.
     */
    var playPosition = 0.0
    /**
     * elapsedRealtime in milliseconds, back-dated so that now minus this value equals
     * playPosition.
     */
    var playStartTime = 0L
    /**
     * Incremented by restartExport; the new value is the request number handed to PageLoadLambda.
     */
    var scale = 0
    /**
     * Bumped whenever preview playback restarts or the host changes, and passed to loadThumbnail
     * with each render.
     */
    var playbackEpoch = 0
    /**
     * While true, scheduleRender does not launch another render; it only records pendingSeek.
     */
    var seeking = false
    var pendingSeek = false
    /**
     * True for the whole body of refreshUi, which includes assigning coverSwitch.isChecked and so
     * can fire the checked-change listener.
     */
    var updatingControls = false
    var exporting = false
    var exporter: VideoExporter? = null
    var fullscreenDialog: Dialog? = null
    /**
     * While set, handleBack returns at once and refreshUi keeps the primary action disabled.
     */
    var closing = false
    var previewImage: Bitmap? = null
    var stateBitmap: Bitmap? = null
    var coverJob: Job? = null
    var aspectRatio: NotebookVideoAspectRatio? = null
    val rootLayout = LinearLayout(activity)
    val headerContainer = FrameLayout(activity)
    val bodyContainer = FrameLayout(activity)
    val footer = LinearLayout(activity)
    val settingsContent = LinearLayout(activity)
    val settingsScroll = ScrollView(activity)
    val progressContent = LinearLayout(activity)
    val progressScroll = ScrollView(activity)
    val titleView = ActionButtonFactory.createLabel(factory, null, 18f, 5)
    val entryCountView = ActionButtonFactory.createLabel(factory, null, 12f, 1)
    val previewView = ImageView(activity)
    val stateView = ImageView(activity)
    val resolutionView = ActionButtonFactory.createLabel(factory, null, 11f, 1)
    val statusView = ActionButtonFactory.createLabel(factory, null, 12f, 1)
    val generateTitle = ActionButtonFactory.createLabel(factory, null, 21f, 5)
    val generatingHint = ActionButtonFactory.createLabel(factory, null, 12f, 1)
    val shareHint = ActionButtonFactory.createLabel(factory, null, 12f, 1)
    val progressLabel = ActionButtonFactory.createLabel(factory, null, 12f, 1)
    /**
     * Centred over the preview while updateControls decides it is loading; tinted with the factory
     * accent colour.
     */
    val previewSpinner = ProgressBar(activity).apply {
        tag = "videoPreviewLoading"
        contentDescription = strings.A("videoPreparing")
        indeterminateTintList = ColorStateList.valueOf(factory.accentColor)
    }
    /**
     * Horizontal bar whose max is set to 1000 in onCreate; it is shown only while generating.
     */
    val exportProgress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
    /**
     * The thumb is a 20dp rounded square inset 3dp top and bottom, so it sits inside the 26dp-high
     * track.
     */
    val coverSwitch = Switch(activity).apply {
        contentDescription = strings.A("videoCover")
        tag = "videoCover"
        showText = false
        splitTrack = false
        switchMinWidth = factory.dpToPx(42)
        setPadding(0, 0, 0, 0)
        thumbDrawable = InsetDrawable(factory.roundedRect(if (factory.palette.dark) factory.palette.background else -1, 10).apply {
            setSize(factory.dpToPx(20), factory.dpToPx(20))
        }, 0, factory.dpToPx(3), 0, factory.dpToPx(3))
        trackDrawable = PaddedStateDrawable(factory).apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                factory.roundedRect(if (factory.palette.dark) factory.palette.switchTrackOn else factory.primaryColor, 13).apply {
                    setSize(factory.dpToPx(42), factory.dpToPx(26))
                }
            )
            addState(
                intArrayOf(),
                factory.roundedRect(if (factory.palette.dark) factory.palette.switchTrackOff else Color.rgb(218, 219, 213), 13).apply {
                    setSize(factory.dpToPx(42), factory.dpToPx(26))
                }
            )
        }
    }
    val durationChoices = ArrayList<LinearLayout>()
    val aspectChoices = ArrayList<LinearLayout>()
    /**
     * Each DialogClickAction pairs a numeric code with this dialog; the header, play, fullscreen
     * and footer buttons use codes 2 through 7.
     */
    val closeButton = ActionButton(activity, "previous", strings.A("back"), null, factory.palette.dark, DialogClickAction(2, this))
    val doneButton = ActionButtonFactory.createLabel(factory, strings.A("done"), 15f, 4).apply {
        gravity = Gravity.CENTER
        contentDescription = strings.A("done")
        isFocusable = true
        ImageUtils.setOnSingleClick(this, action = DialogClickAction(3, this@ExportViewModel))
    }
    val playButton = factory.iconButton(DialogClickAction(4, this)).apply {
        tag = "videoPlay"
        setImageDrawable(factory.icon(-16777216, "play"))
        background = RippleDrawable(
            ColorStateList.valueOf(335544320),
            factory.roundedRect(-536870913, 26).apply {
                setStroke(factory.dpToPx(1), 304884521)
            },
            factory.roundedRect(-1, 26)
        )
        elevation = factory.dpToPx(2).toFloat()
    }
    /**
     * Laid over the whole preview with no background; updateControls shows it only while
     * previewLoading or waiting is set.
     */
    val resetButton = Button(activity).apply {
        tag = "videoPreviewReset"
        background = null
        contentDescription = strings.A("videoPreviewReset")
        setOnClickListener(ClickHandler(9, this@ExportViewModel))
    }
    val fullscreenButton = factory.iconButton(DialogClickAction(5, this))
    val primaryAction = factory.actionButton("videoGenerate", "download-04", true, DialogClickAction(6, this))
    val shareAction = factory.actionButton("videoShare", "share-08", false, DialogClickAction(7, this))
    /**
     * Posted on rootLayout elsewhere; stopPreview removes any pending post.
     */
    val hideRunnable = TaskDispatcher(9, this)
    /**
     * Registered on the application in onCreate.
     */
    val lifecycleCallbacks = ActivityTracker(2, this)

    /**
     * Does nothing without a generated videoFile, or when a fullscreen dialog is already showing.
     * The inline preview is stopped first so only the VideoView plays. The dismiss listener stops
     * playback and clears fullscreenDialog so a later call can open a new one.
     */
    fun showFullscreenPlayer() {
        val uri = videoFile ?: return
        if (fullscreenDialog?.isShowing != true) {
            stopPreview()
            val dialog = Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar)
            val layout = LinearLayout(activity).apply {
                orientation = 1
                setBackgroundColor(factory.palette.background)
                MediaUtils.applyInsets(this)
            }
            layout.addView(
                ActionButton(activity, "x", strings.A("close"), null, factory.palette.dark) {
                    dialog.dismiss()
                },
                LinearLayout.LayoutParams(factory.dpToPx(44), factory.dpToPx(44)).apply {
                    marginStart = factory.dpToPx(24)
                    topMargin = factory.dpToPx(12)
                }
            )
            val videoView = VideoView(activity)
            layout.addView(videoView, LinearLayout.LayoutParams(-1, 0, 1f))
            videoView.setMediaController(MediaController(activity).apply { setAnchorView(videoView) })
            videoView.setVideoPath(uri.path)
            // Looping is set on the prepared MediaPlayer so the clip repeats until the dialog is
            // closed.
            videoView.setOnPreparedListener { mediaPlayer ->
                mediaPlayer.isLooping = true
                videoView.start()
            }
            fullscreenDialog = dialog
            dialog.setContentView(layout)
            factory.applyWindowStyle(dialog)
            dialog.setOnDismissListener {
                videoView.stopPlayback()
                fullscreenDialog = null
            }
            dialog.show()
            // Applied after show so the created window is stretched to MATCH_PARENT both ways.
            dialog.window?.setLayout(-1, -1)
        }
    }

    /**
     * Routes the system back action through the stage-aware handleBack instead of always
     * dismissing.
     */
    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Stretches the window to full screen only after super.show has created it, then asks
     * rootLayout for insets again.
     */
    override fun show() {
        super.show()
        window?.setLayout(-1, -1)
        rootLayout.requestApplyInsets()
    }

    /**
     * Builds three vertical bands: a 58dp header, a weighted body and a footer. The body
     * FrameLayout stacks the settings and progress scroll views, and refreshUi shows exactly one
     * of them. The content is then set, window styling applied and refreshUi run before the
     * export-task observer starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootLayout.orientation = 1
        rootLayout.setBackgroundColor(factory.palette.background)
        rootLayout.tag = "notebookVideoExport"
        MediaUtils.applyInsets(rootLayout)
        titleView.gravity = Gravity.CENTER
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        headerContainer.addView(
            titleView,
            FrameLayout.LayoutParams(-1, -1).apply {
                // The 76dp side margins keep the title clear of the 44dp buttons placed 24dp in
                // from each edge, which reach 68dp.
                marginStart = factory.dpToPx(76)
                marginEnd = factory.dpToPx(76)
            }
        )
        headerContainer.addView(closeButton, FrameLayout.LayoutParams(factory.dpToPx(44), factory.dpToPx(44), 8388627).apply { marginStart = factory.dpToPx(24) })
        headerContainer.addView(doneButton, FrameLayout.LayoutParams(factory.dpToPx(44), factory.dpToPx(44), 8388629).apply { marginEnd = factory.dpToPx(24) })
        rootLayout.addView(headerContainer, LinearLayout.LayoutParams(-1, factory.dpToPx(58)))
        // Height 0 with weight 1 makes the body take all space left between header and footer.
        rootLayout.addView(bodyContainer, LinearLayout.LayoutParams(-1, 0, 1f))
        settingsScroll.isVerticalScrollBarEnabled = false
        settingsScroll.setPadding(factory.dpToPx(24), 0, factory.dpToPx(24), 0)
        settingsContent.orientation = 1
        settingsScroll.addView(settingsContent)
        bodyContainer.addView(settingsScroll, FrameLayout.LayoutParams(-1, -1))
        progressContent.orientation = 1
        progressContent.gravity = Gravity.CENTER
        progressContent.setPadding(factory.dpToPx(32), factory.dpToPx(20), factory.dpToPx(32), factory.dpToPx(20))
        progressScroll.isFillViewport = true
        progressScroll.isVerticalScrollBarEnabled = false
        progressScroll.addView(progressContent)
        bodyContainer.addView(progressScroll, FrameLayout.LayoutParams(-1, -1))
        addSection(ActionButtonFactory.createLabel(factory, book.title, 16f, 4).apply { gravity = Gravity.CENTER }, 0, 4, 2)
        addSection(entryCountView.apply { gravity = Gravity.CENTER }, 0, 12, 2)
        val previewContainer = FrameLayout(activity).apply {
            background = factory.roundedRect(factory.previewBackground, 18)
            clipToOutline = true
            previewView.scaleType = ImageView.ScaleType.FIT_CENTER
            previewView.tag = "videoPreviewImage"
            addView(previewView, FrameLayout.LayoutParams(-1, -1))
            // The reset button sits above the image but below the spinner and play button, which
            // are added after it.
            addView(resetButton, FrameLayout.LayoutParams(-1, -1))
            addView(previewSpinner, FrameLayout.LayoutParams(factory.dpToPx(28), factory.dpToPx(28), 17))
            addView(
                factory.hintText(strings.A("videoPreview"), 10f, true).apply { setTextColor(Color.rgb(114, 113, 108)) },
                FrameLayout.LayoutParams(-2, -2, 8388659).apply {
                    leftMargin = factory.dpToPx(12)
                    topMargin = factory.dpToPx(14)
                }
            )
        }
        // Flag 4 with no 2 bit keeps the fixed height and zeroes the margin: 218dp tall, 0dp
        // below.
        addSection(previewContainer, 218, 0, 4)
        previewContainer.addView(playButton, FrameLayout.LayoutParams(factory.dpToPx(52), factory.dpToPx(52), 17))
        addSection(
            ActionButtonFactory.createLabel(factory, strings.A("videoAspectRatio"), 14f, 4).apply {
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                gravity = Gravity.CENTER_VERTICAL
            },
            44,
            0,
            4
        )
        val aspectRow = LinearLayout(activity).apply {
            background = factory.roundedRect(factory.segmentBackground, 14)
            setPadding(factory.dpToPx(4), factory.dpToPx(4), factory.dpToPx(4), factory.dpToPx(4))
        }
        // Used only to give every item after the first a 4dp start gap.
        var aspectIndex = 0
        // refreshUi matches aspectChoices[index] against entries[index], so items must be added in
        // entries order, as this loop does.
        for (ratio in NotebookVideoAspectRatio.entries) {
            val labelKey = when (ratio) {
                NotebookVideoAspectRatio.PORTRAIT -> "videoAspectPortrait"
                NotebookVideoAspectRatio.CLASSIC -> "videoAspectClassic"
                NotebookVideoAspectRatio.LANDSCAPE -> "videoAspectLandscape"
            }
            val item = LinearLayout(activity).apply {
                orientation = 1
                gravity = Gravity.CENTER
                isClickable = true
                isFocusable = true
                contentDescription = strings.A(labelKey) + ", " + ratio.value
                tag = "videoAspect" + ratio.value
                addView(ActionButtonFactory.createLabel(factory, strings.A(labelKey), 14f, 4).apply {
                    gravity = Gravity.CENTER
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                })
                addView(
                    factory.hintText(ratio.value, 10f, true).apply { gravity = Gravity.CENTER },
                    LinearLayout.LayoutParams(-1, -2).apply { topMargin = factory.dpToPx(2) }
                )
            }
            aspectChoices.add(item)
            item.setOnClickListener(AspectSelectListener(this, 5, ratio))
            aspectRow.addView(
                item,
                LinearLayout.LayoutParams(0, factory.dpToPx(53), 1f).apply {
                    if (aspectIndex > 0) marginStart = factory.dpToPx(4)
                }
            )
            aspectIndex++
        }
        addSection(aspectRow, 0, 8, 2)
        addSection(
            LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(
                    ActionButtonFactory.createLabel(factory, strings.A("videoRhythm"), 0f, 6).apply {
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    },
                    LinearLayout.LayoutParams(0, -2, 1f)
                )
            },
            44,
            0,
            4
        )
        val durationRow = LinearLayout(activity).apply {
            background = factory.roundedRect(factory.segmentBackground, 14)
            setPadding(factory.dpToPx(4), factory.dpToPx(4), factory.dpToPx(4), factory.dpToPx(4))
            clipChildren = false
            clipToPadding = false
        }
        // Serves as both the layout gap test and the preset index, so each item's label and
        // listener refer to the same preset.
        var durationIndexValue = 0
        for (key in listOf("videoSlow", "videoNormal", "videoFast")) {
            val item = LinearLayout(activity).apply {
                orientation = 1
                gravity = Gravity.CENTER
                isClickable = true
                isFocusable = true
                tag = key
                // stripTrailingZeros renders 2.0 as "2" and 1.5 as "1.5" for the accessibility
                // text; the visible hint below uses its own whole-number check.
                contentDescription = strings.A(key) + ", " +
                    factory.strings.A("readingSeconds").replace("{n}", String.format("%s", BigDecimal.valueOf(ErrorReporter.presetFor(durationIndexValue).secondsPerPage).stripTrailingZeros().toPlainString()))
                addView(
                    ActionButtonFactory.createLabel(factory, strings.A(key), 14f, 4).apply {
                        gravity = Gravity.CENTER
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                )
                addView(
                    factory.hintText(strings.A("videoPerPage").replace("{n}",
                        ErrorReporter.presetFor(durationIndexValue).secondsPerPage.let {
                            if (it % 1 == 0.0) it.toInt().toString() else it.toString()
                        }), 10f, true).apply { gravity = Gravity.CENTER },
                    LinearLayout.LayoutParams(-1, -2).apply { topMargin = factory.dpToPx(2) }
                )
            }
            // A snapshot of the loop counter for the listener, taken before the counter is
            // incremented below.
            val selectedIndex = durationIndexValue
            durationChoices.add(item)
            item.setOnClickListener(DurationSelectListener(selectedIndex, this))
            durationRow.addView(
                item,
                LinearLayout.LayoutParams(0, factory.dpToPx(53), 1f).apply {
                    if (durationIndexValue > 0) marginStart = factory.dpToPx(4)
                }
            )
            durationIndexValue++
        }
        addSection(durationRow, 0, 8, 2)
        val coverBar = LinearLayout(activity).apply {
            orientation = 1
            background = factory.roundedRect(factory.cardColor, 16)
            setPadding(factory.dpToPx(15), 0, factory.dpToPx(15), 0)
        }
        coverBar.addView(
            LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = factory.dpToPx(65)
                addView(
                    LinearLayout(activity).apply {
                        orientation = 1
                        gravity = Gravity.CENTER_VERTICAL
                        addView(ActionButtonFactory.createLabel(factory, strings.A("videoCover"), 13f, 4))
                        addView(
                            factory.hintText(strings.A("videoCoverHint"), 10f, true),
                            LinearLayout.LayoutParams(-1, -2).apply { topMargin = factory.dpToPx(3) }
                        )
                        // Tapping the label column toggles the switch, which reaches
                        // CoverCheckedListener like a direct tap.
                        setOnClickListener { coverSwitch.toggle() }
                    },
                    LinearLayout.LayoutParams(0, -2, 1f).apply { marginEnd = factory.dpToPx(10) }
                )
                addView(coverSwitch, LinearLayout.LayoutParams(factory.dpToPx(44), factory.dpToPx(44)))
            }
        )
        // Attached after construction, so the initial isChecked assignment in refreshUi is the
        // first change the listener can see.
        coverSwitch.setOnCheckedChangeListener(CoverCheckedListener(this, 3))
        addSection(coverBar, 0, 8, 2)
        addSection(statusView, 0, 12, 2)
        stateView.apply {
            tag = "videoStateImage"
            setBackgroundColor(-1)
            scaleType = ImageView.ScaleType.FIT_CENTER
            importantForAccessibility = 2
            // Taps only open the player in READY; in GENERATING the image does not react.
            ImageUtils.setOnSingleClick(this) {
                if (stage == ExportStage.READY) {
                    showFullscreenPlayer()
                }
            }
        }
        progressContent.addView(
            stateView,
            LinearLayout.LayoutParams(-1, factory.dpToPx(235)).apply { bottomMargin = factory.dpToPx(24) }
        )
        progressContent.addView(
            fullscreenButton,
            LinearLayout.LayoutParams(factory.dpToPx(44), factory.dpToPx(44)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = factory.dpToPx(8)
            }
        )
        listOf(generateTitle, generatingHint, progressLabel, shareHint).forEach {
            it.gravity = Gravity.CENTER
            progressContent.addView(it, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = factory.dpToPx(14) })
        }
        // With max 1000, progress is set in thousandths, so 0.4 of the work becomes 400.
        exportProgress.max = 1000
        exportProgress.progressTintList = ColorStateList.valueOf(
            if (factory.palette.dark) factory.palette.progressColor else Color.rgb(176, 153, 110)
        )
        progressContent.addView(exportProgress, LinearLayout.LayoutParams(-1, factory.dpToPx(6)).apply { topMargin = factory.dpToPx(8) })
        footer.orientation = 1
        footer.setPadding(factory.dpToPx(24), factory.dpToPx(5), factory.dpToPx(24), factory.dpToPx(20))
        resolutionView.gravity = Gravity.CENTER
        // This divider is footer child 0, hidden by refreshUi outside SETTINGS; primaryAction is
        // reinserted after it at index 2.
        footer.addView(
            View(activity).apply { setBackgroundColor(factory.dividerColor) },
            LinearLayout.LayoutParams(-1, 1)
        )
        footer.addView(resolutionView, LinearLayout.LayoutParams(-1, factory.dpToPx(31)))
        footer.addView(primaryAction, LinearLayout.LayoutParams(-1, factory.dpToPx(52)))
        footer.addView(
            shareAction,
            LinearLayout.LayoutParams(-1, factory.dpToPx(52)).apply { topMargin = factory.dpToPx(8) }
        )
        rootLayout.addView(footer)
        setContentView(ContentFrame(activity, rootLayout))
        factory.applyWindowStyle(this)
        // Prevents a stray outside tap from dismissing the dialog and skipping the back handling.
        setCanceledOnTouchOutside(false)
        setOnDismissListener(DismissHandler(2, this))
        activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // Runs once before the observer starts so the first frame already matches the initial
        // stage.
        refreshUi()
        scope.launch(block = ObserveExportTask(this))
    }

    /**
     * Recycles the replaced bitmap only when it differs from the new one and is not null, so
     * setting the same bitmap twice keeps it usable. A caller must not draw a bitmap after it has
     * been replaced.
     */
    fun setCoverBitmap(bitmap: Bitmap?) {
        stateView.setImageBitmap(bitmap)
        val previousState = stateBitmap
        stateBitmap = bitmap
        if (previousState !== bitmap && previousState != null) {
            previousState.recycle()
        }
    }

    /**
     * Bit 2 of dip forces WRAP_CONTENT and ignores height; bit 4 forces a zero bottom margin and
     * ignores marginBottom. For example, (entryCountView, 0, 12, 2) wraps its content with 12dp
     * below, while flag 4 with height 44 gives 44dp and no margin.
     */
    fun addSection(view: View, height: Int, marginBottom: Int, dip: Int) {
        var actualHeight = height
        if (dip and 2 != 0) {
            actualHeight = -2
        }
        val marginDp = if (dip and 4 != 0) 0 else marginBottom
        settingsContent.addView(
            view,
            LinearLayout.LayoutParams(-1, if (actualHeight >= 0) factory.dpToPx(actualHeight) else actualHeight).apply {
                bottomMargin = factory.dpToPx(marginDp)
            }
        )
    }

    /**
     * Clears the three loading flags and the pending hide post, then lets updateControls redraw
     * the spinner, play and reset buttons from them.
     */
    fun stopPreview() {
        previewLoading = false
        waiting = false
        renderPending = false
        rootLayout.removeCallbacks(hideRunnable)
        updateControls()
    }

    /**
     * Detaches the host and frame renderer on the main thread first, so no new render can pick
     * them up. It then queues ReleasePreviewTask on the single-thread dispatcher with the old jobs
     * and objects, so teardowns run off the main thread one after another.
     */
    fun releasePreview(oldPrepare: Job?, oldExport: Job?) {
        val oldHost = playerState
        val oldRenderer = frameRenderer
        playerState = null
        loadedPlayer = null
        previewAvailable = false
        frameRenderer = null
        jobs.removeAll(JobFilter(25))
        jobs.add(CoroutineScope(dispatcher).launch(block = ReleasePreviewTask(oldPrepare, oldExport, oldHost, oldRenderer)))
    }

    /**
     * Order matters here. Cover work and the old jobs are cancelled before stopPreview, then every
     * counter is bumped so anything launched earlier carries stale numbers. The references to the
     * cancelled jobs go to releasePreview before the fields are cleared, and finally a fresh page
     * load is launched with the new request number.
     */
    fun restartExport() {
        coverJob?.cancel(null)
        aspectRatio = null
        previewImage = null
        setCoverBitmap(null)
        val oldPrepare = prepareJob
        val oldExport = exportJob
        oldPrepare?.cancel(null)
        oldExport?.cancel(null)
        stopPreview()
        // For example, scale 3 becomes 4, and 4 is the request handed to PageLoadLambda.
        val request = ++scale
        generation++
        playbackEpoch++
        releasePreview(oldPrepare, oldExport)
        player = null
        currentExport = null
        pendingExport = null
        exportJob = null
        previewComplete = false
        previewFailed = false
        noEntries = false
        rendering = false
        renderPending = false
        playPosition = 0.0
        previewView.setImageDrawable(null)
        // The bitmap is recycled before the field is dropped, so it must no longer be shown
        // anywhere.
        coverBitmap?.recycle()
        coverBitmap = null
        statusView.text = strings.A("preparingNotebook")
        statusView.visibility = View.VISIBLE
        prepareJob = scope.launch { PageLoadLambda(this@ExportViewModel, request)(this) }
        refreshUi()
    }

    /**
     * Sets all selection, text, visibility and enabled states from stage and the preview flags. In
     * GENERATING, for example, the settings scroll and footer are hidden, the progress bar shows,
     * and primaryAction moves into progressContent as a 180dp cancel button.
     */
    fun refreshUi() {
        updatingControls = true
        coverSwitch.isChecked = options.includeCover
        durationChoices.forEachIndexed { index, view ->
            view.background = factory.roundedRect(if (index == durationIndex) factory.palette.selectedBackground else 0, 10)
            view.elevation = if (index == durationIndex) factory.dpToPx(1).toFloat() else 0f
            view.isSelected = index == durationIndex
        }
        aspectChoices.forEachIndexed { index, view ->
            val selected = NotebookVideoAspectRatio.entries[index] == options.aspectRatio
            view.background = factory.roundedRect(if (selected) factory.palette.selectedBackground else 0, 10)
            view.elevation = if (selected) factory.dpToPx(1).toFloat() else 0f
            view.isSelected = selected
        }
        titleView.text = strings.A(
            when (stage) {
                ExportStage.SETTINGS -> "exportVideo"
                ExportStage.GENERATING -> "videoGenerating"
                ExportStage.READY -> "videoReady"
            }
        )
        settingsScroll.visibility = if (stage == ExportStage.SETTINGS) View.VISIBLE else View.GONE
        progressContent.visibility = if (stage == ExportStage.SETTINGS) View.GONE else View.VISIBLE
        progressScroll.visibility = progressContent.visibility
        resolutionView.visibility = if (stage == ExportStage.SETTINGS) View.VISIBLE else View.GONE
        shareAction.visibility = if (stage == ExportStage.READY) View.VISIBLE else View.GONE
        doneButton.visibility = shareAction.visibility
        closeButton.visibility = View.VISIBLE
        exportProgress.visibility = if (stage == ExportStage.GENERATING) View.VISIBLE else View.GONE
        progressLabel.visibility = exportProgress.visibility
        shareHint.visibility = if (stage == ExportStage.READY) View.VISIBLE else View.GONE
        fullscreenButton.visibility = if (stage == ExportStage.READY) View.VISIBLE else View.GONE
        primaryAction.text = strings.A(
            when (stage) {
                ExportStage.SETTINGS -> "videoGenerate"
                ExportStage.GENERATING -> "cancel"
                ExportStage.READY -> "videoSave"
            }
        )
        primaryAction.setActionIcon(if (stage == ExportStage.GENERATING) null else factory.icon(factory.palette.iconColor, "download-04"))
        factory.styleActionButton(primaryAction, stage != ExportStage.GENERATING, false)
        factory.styleActionButton(shareAction, false, true)
        footer.getChildAt(0).visibility = if (stage == ExportStage.SETTINGS) View.VISIBLE else View.GONE
        // In SETTINGS the action is enabled once a player with at least one page exists. It is
        // also enabled when preparation is no longer running, which keeps it tappable after a
        // failure.
        primaryAction.isEnabled = !closing && (
            stage != ExportStage.SETTINGS ||
                (player != null && (currentExport?.pageCount ?: 0) > 0) ||
                prepareJob?.isActive != true
        )
        updateControls()
        val durationText = if (previewComplete && getDuration() > 0.0) {
            // For example, a duration of 65.2 rounds up to 66 seconds and prints as "1:06 · "
            // before the dimensions.
            val seconds = max(0, ceil(getDuration()).toInt())
            strings.A("videoEstimated")
                .replace("{time}", String.format("%d:%02d", seconds / 60, seconds % 60)) + " \u00b7 "
        } else {
            ""
        }
        resolutionView.text = durationText + options.aspectRatio.width + " \u00d7 " + options.aspectRatio.height
        // Moving the view only when its parent disagrees with the stage avoids removing and
        // re-adding it on every refresh.
        val isCancelButtonPresent: Boolean = primaryAction.parent === progressContent
        if ((stage == ExportStage.GENERATING) != isCancelButtonPresent) {
            (primaryAction.parent as ViewGroup).removeView(primaryAction)
            if (stage == ExportStage.GENERATING) {
                progressContent.addView(
                    primaryAction,
                    LinearLayout.LayoutParams(factory.dpToPx(180), factory.dpToPx(52)).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        topMargin = factory.dpToPx(28)
                    }
                )
            } else {
                // Index 2 places it after the divider and resolutionView, matching the footer
                // order built in onCreate.
                footer.addView(primaryAction, 2, LinearLayout.LayoutParams(-1, factory.dpToPx(52)))
            }
        }
        footer.visibility = if (stage == ExportStage.GENERATING) View.GONE else View.VISIBLE
        // A second pass that also disables the button while the export task is cancelling,
        // whatever the rule above decided.
        primaryAction.isEnabled = primaryAction.isEnabled && generateTask?.status != Status.CANCELLING
        updatingControls = false
    }

    /**
     * The spinner shows in SETTINGS unless the preview failed, whenever nothing is rendering yet
     * or a render is waiting or pending. Play is enabled only with a positive position and no
     * failure or wait.
     */
    fun updateControls() {
        val showSpinner = stage == ExportStage.SETTINGS && !previewFailed && (!rendering || waiting || renderPending)
        previewSpinner.visibility = if (showSpinner) View.VISIBLE else View.GONE
        playButton.isEnabled = rendering && getPosition() > 0.0 && !previewFailed && !waiting
        playButton.visibility = if (!showSpinner && !previewLoading && !waiting) View.VISIBLE else View.GONE
        resetButton.visibility = if (previewLoading || waiting) View.VISIBLE else View.GONE
    }

    /**
     * Renders only with a host, outside export, in SETTINGS and with a positive position. A
     * request made while a render is in flight only sets pendingSeek. Otherwise loadThumbnail is
     * launched with the current epoch, position and renderer.
     */
    fun scheduleRender() {
        val state = playerState
        if (state != null && !exporting && stage == ExportStage.SETTINGS && !(getPosition() <= 0.0)) {
            if (seeking) {
                pendingSeek = true
                return
            }
            seeking = true
            pendingSeek = false
            scope.launch { loadThumbnail(options, this@ExportViewModel, playbackEpoch, playPosition, frameRendererFor(state)) }
        }
    }

    /**
     * Rewinds to 0, bumps the epoch and asks for a render.
     */
    fun restartPreview() {
        stopPreview()
        playPosition = 0.0
        playbackEpoch++
        scheduleRender()
    }

    /**
     * Returns 0 until a player exists; otherwise the length of its timeline built from the current
     * options.
     */
    fun getDuration(): Double {
        val activePlayer = player
        return if (activePlayer != null) activePlayer.buildTimeline(options).duration else 0.0
    }

    /**
     * With a duration of 12 and pauseSeconds 0.5 this returns 8.3; with a duration of 3 the result
     * is negative and falls through to 0. A document with no pages gives 0.3 only when the cover
     * is included.
     */
    fun getPosition(): Double {
        val state = playerState
        if (state != null) {
            val playback = state.renderer.buildTimeline(options)
            if (previewAvailable) {
                return playback.duration
            }
            if (state.renderer.document.pages.isEmpty()) {
                if (options.includeCover) {
                    return 0.3
                }
            } else {
                val calculatedPosition = playback.duration - 3.2 - options.pauseSeconds
                if (!(calculatedPosition < 0.0)) {
                    return calculatedPosition
                }
            }
        }
        return 0.0
    }

    /**
     * Back from READY returns to SETTINGS, restarting preparation only when none is running, then
     * refreshes and renders. From the other stages it dismisses, and does nothing while closing.
     */
    fun handleBack() {
        if (closing) return
        when (stage) {
            ExportStage.GENERATING -> dismiss()
            ExportStage.READY -> {
                stage = ExportStage.SETTINGS
                if (prepareJob?.isActive != true) {
                    restartExport()
                }
                refreshUi()
                scheduleRender()
            }
            ExportStage.SETTINGS -> dismiss()
        }
    }

    /**
     * Resets playback and shows the preparing text when nothing can be shown yet. It then stores
     * the new preferences in pendingState. A refresh that is already active is not relaunched, so
     * it can pick up the updated snapshot. UNDISPATCHED runs the new coroutine in this call until
     * its first suspension.
     */
    fun requestPreview() {
        stopPreview()
        rendering = false
        playPosition = 0.0
        playbackEpoch++
        if (getPosition() <= 0.0) {
            previewView.setImageDrawable(null)
            if (!previewComplete && !previewFailed) {
                statusView.text = strings.A("preparingNotebook")
                statusView.visibility = View.VISIBLE
            }
        }
        needsRefresh = true
        pendingState = NotebookVideoPreferences(
            options.copy(pageSeconds = options.pageSeconds, turnSeconds = options.turnSeconds),
            durationIndex
        )
        if (refreshJob?.isActive != true) {
            refreshJob = scope.launch(start = CoroutineStart.UNDISPATCHED) { StorageErrorCoroutine(this@ExportViewModel).execute() }
        }
        refreshUi()
        scheduleRender()
    }

    /**
     * Wraps each new player in its own host once, then hands the old and new hosts to
     * SessionSwapCoroutine. The play position is clamped to the new range.
     */
    fun loadSource() {
        val activePlayer = player
        if (activePlayer == null || loadedPlayer === activePlayer) return
        val playerHost = playerState
        val newHost = CoverRendererHost(activePlayer.copyMerging(null))
        loadedPlayer = activePlayer
        previewAvailable = previewComplete
        playerState = newHost
        playbackEpoch++
        scope.launch { SessionSwapCoroutine(this@ExportViewModel, playerHost, newHost).run() }
        // One frame at 24 fps is held back while the preview is still incomplete.
        playPosition = min(playPosition, max(0.0, getPosition() - if (previewAvailable) 0.0 else 0.041666666666666664))
        // For example, a playPosition of 2.5 sets playStartTime 2500 ms before now.
        playStartTime = SystemClock.elapsedRealtime() - (playPosition * 1000).toLong()
        renderPending = false
    }

    /**
     * Instance shortcut that forwards to the companion function with this dialog.
     */
    fun onPreparationFailed(cause: Exception) = onPreparationFailed(this, cause)

    companion object {
        // Marks the preview failed, cancels preparation and export, and stops the preview. The
        // message "export-empty" switches to a zero-entry state with the status line hidden. Any
        // other message is logged and shown as a missing-media or generic failure status, and
        // refreshUi then updates the controls.
        fun onPreparationFailed(exportViewModel: ExportViewModel, cause: Exception) {
            exportViewModel.previewFailed = true
            exportViewModel.previewComplete = false
            exportViewModel.pendingExport = null
            val job = exportViewModel.prepareJob
            if (job != null) {
                job.cancel(null)
            }
            val generationJob = exportViewModel.exportJob
            if (generationJob != null) {
                generationJob.cancel(null)
            }
            exportViewModel.stopPreview()
            if (cause.message == "export-empty") {
                exportViewModel.noEntries = true
                exportViewModel.entryCountView.setText(exportViewModel.strings.r(0, "entries"))
                exportViewModel.statusView.text = ""
                exportViewModel.statusView.visibility = View.GONE
            } else {
                Log.e("ObtaFen", "Video preview preparation failed", cause)
                exportViewModel.statusView.text = exportViewModel.strings.A(
                    if (cause.message == "export-missing-media") "exportMissingMedia" else "exportFailed"
                )
                exportViewModel.statusView.visibility = View.VISIBLE
            }
            exportViewModel.refreshUi()
        }
    }
}
