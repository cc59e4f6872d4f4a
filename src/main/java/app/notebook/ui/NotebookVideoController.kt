/*
 * Plays the open notebook's media blocks in an overlay TextureView. startIfVisible queues blocks
 * not yet played, scheduleNext posts a delayed start, playEntry launches a load job with a
 * timeout, and prepareMedia builds a MediaPlayer once both the file and the surface exist. Each
 * start bumps generation and passes it as playId to tasks, jobs and player listeners; prepareMedia
 * and onPlaybackFailed act only while playId still equals generation. stopPlayback and
 * onPlaybackFailed end playback through releasePlayer, which also drops audio focus, while
 * lifecycle events, memory pressure and surface loss route to pause.
 */
package app.notebook.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.view.Surface
import android.view.TextureView
import app.notebook.DiaryFileResolver
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import java.io.File
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import notebook.MediaJsonReader
import notebook.NotebookReadingOptions

internal class NotebookVideoController(
    val activity: NotebookActivity,
    val container: PageFlipView,
    val notebookView: DiaryFileResolver?,
    var enabled: Boolean,
    parentScope: CoroutineScope,
) : TextureView.SurfaceTextureListener, Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Uses a child SupervisorJob, so cancelling the parent scope cancels playback jobs, while one
     * failed job does not cancel its siblings or the parent.
     */
    val scope = CoroutineScope(parentScope.coroutineContext + kotlinx.coroutines.SupervisorJob(parentScope.coroutineContext[Job]))
    @JvmField val handler = Handler(Looper.getMainLooper())
    val audioManager = activity.getSystemService("audio") as AudioManager
    val audioAttributes = AudioAttributes.Builder()
        .setUsage(1)
        .setContentType(3)
        .build()
    val audioFocusRequest = AudioFocusRequest.Builder(2)
        .setAudioAttributes(audioAttributes)
        .setOnAudioFocusChangeListener(AudioFocusListener(0, this), handler)
        .build()
    /**
     * Stays transparent and non-clickable while idle, and releasePlayer resets alpha to 0 on every
     * release.
     */
    @JvmField val textureView = TextureView(activity).apply {
        this.isOpaque = false
        this.alpha = 0f
        this.isClickable = false
        surfaceTextureListener = this@NotebookVideoController
    }
    var entries: List<MediaJsonReader> = emptyList()
    /**
     * Holds the blocks still waiting to autoplay; startIfVisible rebuilds it and stopPlayback
     * empties it.
     */
    var playlist = ArrayDeque<MediaJsonReader>()
    /**
     * onPlaybackFailed adds each failed block's key here, and startIfVisible leaves these keys out
     * of the rebuilt queue.
     */
    val playedEntryIds = LinkedHashSet<String>()
    var surface: Surface? = null
    @JvmField var mediaPlayer: MediaPlayer? = null
    var playJob: Job? = null
    /**
     * The handler callback most recently posted, either a load timeout or a next-entry start, kept
     * so releasePlayer can remove it.
     */
    @JvmField var pendingTask: Runnable? = null
    /** The stall watchdog's state (PlaybackTask kind 0): the last player position seen and when it last advanced. */
    @JvmField var lastPosition = 0
    @JvmField var lastProgressAt = 0L
    var currentEntryId: String? = null
    var videoFile: File? = null
    var transform: VideoCleanAperture? = null
    /**
     * Play token. playEntry, stopPlayback and onPlaybackFailed each increase it, which makes any
     * playId issued earlier stale.
     */
    @JvmField var generation = 0
    var playIndex = -1
    var autoPlay = false
    var released = false
    var muted = false
    /**
     * Set to false by pause(); scheduleNext, playEntry and prepareMedia then do nothing until
     * startIfVisible sets it again.
     */
    var active = true
    var resumable = true
    var audioFocusHeld = false
    var retryCount = 0
    var startTime = 0L

    init {
        container.addView(textureView)
        activity.application.registerActivityLifecycleCallbacks(this)
        activity.application.registerComponentCallbacks(this)
    }

    /**
     * A non-null autoplayMedia overrides mediaEnabled. Disabling stops playback only when the
     * current block was autoplayed or nothing is current, so a block started with isAuto false
     * keeps playing. Volume and focus then follow muteMedia.
     */
    fun applyOptions(readingOptions: NotebookReadingOptions, mediaEnabled: Boolean) {
        val new = readingOptions.autoplayMedia ?: mediaEnabled
        if (enabled != new) {
            enabled = new
            if (!new && (autoPlay || currentEntryId == null)) stopPlayback()
        }
        muted = readingOptions.muteMedia
        updateVolume()
        if (active) startIfVisible()
    }

    fun pause() {
        active = false
        stopPlayback()
    }

    /**
     * active is set before the checks below, so a call that returns early still re-enables
     * scheduling.
     */
    fun startIfVisible() {
        if (released || !resumable) return
        active = true
        val powerManager = activity.getSystemService("power") as PowerManager
        // Something is already playing, loading or scheduled.
        if (currentEntryId != null || playJob != null || pendingTask != null) return
        if (!enabled || notebookView == null || container.isTurning || !container.hasWindowFocus()
            || !container.isShown || powerManager.isPowerSaveMode || powerManager.currentThermalStatus >= 3
        ) return
        // Rebuilds the queue from all entries minus the failed keys, e.g. three entries with one
        // failed key give a queue of two.
        playlist = ArrayDeque(entries.filter { entry -> blockKey(entry) !in playedEntryIds })
        scheduleNext(220)
    }

    /**
     * Does nothing while paused, released or with an empty queue; the posted task carries the
     * current generation.
     */
    fun scheduleNext(delayMs: Long) {
        if (!active || playlist.isEmpty() || released) return
        // Task kind 1 starts the next queued entry
        val runnable = PlaybackTask(generation, this, 1)
        pendingTask = runnable
        handler.postDelayed(runnable, delayMs)
    }

    fun playEntry(entry: MediaJsonReader, isAuto: Boolean) {
        val id = entry.resourceId ?: return
        val view = notebookView ?: return
        if (!active || released) return
        // The new token identifies this start, and the fields reset below start the stall watchdog
        // from now.
        val playId = generation + 1
        generation = playId
        autoPlay = isAuto
        currentEntryId = blockKey(entry)
        retryCount = 0
        startTime = SystemClock.elapsedRealtime()
        lastPosition = 0
        lastProgressAt = startTime
        // Task kind 0 is the load timeout
        val runnable = PlaybackTask(playId, this, 0)
        pendingTask = runnable
        handler.postDelayed(runnable, 2000)
        // The load job gets the same playId as the 2000 ms timeout, so both belong to this start.
        playJob = scope.launch(block = TimedLoadJob(playId, this, view, id, null))
    }

    /**
     * Runs once both videoFile and surface are set, whichever arrives last. The mediaPlayer check
     * keeps a second player from being built for the same start.
     */
    fun prepareMedia(playId: Int) {
        val media = videoFile ?: return
        val surf = surface ?: return
        if (mediaPlayer != null || playId != generation || !active || released) return
        try {
            // mediaPlayer is assigned before configuration so that a later releasePlayer can
            // release a half-configured player if a setter throws.
            val player = MediaPlayer().also { mediaPlayer = it }
            player.setAudioAttributes(audioAttributes)
            player.setSurface(surf)
            updateVolume()
            player.isLooping = false
            player.setOnPreparedListener(PlayerPreparedListener(this, playId))
            player.setOnInfoListener(PlayerInfoListener(this, playId))
            player.setOnCompletionListener(PlaybackCompletionListener(this, playId))
            player.setOnErrorListener(PlaybackErrorListener(this, playId))
            player.setDataSource(media.path)
            player.prepareAsync()
        } catch (e: Exception) {
            onPlaybackFailed(playId)
        }
    }

    fun layoutSurface() {
        val entry = entries.find { e -> blockKey(e) == currentEntryId } ?: return
        val rect = container.getElementBounds(entry)
        // floor on the start edges and ceil on the end edges make the view cover the whole
        // fractional rect, e.g. left 10.4 and right 100.6 become 10 and 101.
        textureView.layout(floor(rect.left).toInt(), floor(rect.top).toInt(),
            ceil(rect.right).toInt(), ceil(rect.bottom).toInt())
        textureView.clipBounds = Rect(0, 0, textureView.width, textureView.height)
        updateTransform()
    }

    /**
     * Needs a player, a laid-out view, crop data and the current block's rect; otherwise the
     * previous matrix stays.
     */
    fun updateTransform() {
        if (mediaPlayer == null) return
        if (textureView.width == 0 || textureView.height == 0) return
        val transform = transform ?: return
        val entry = entries.find { e -> blockKey(e) == currentEntryId }
        val rect = entry?.rect ?: return

        // Scales the crop region to cover the block rect, reading rect[2] and rect[3] as width and
        // height. With a 200×100 rect and a 100×100 crop in a 120×100 frame, scale is max(2, 1) =
        // 2, giving scaleX 120 × 2 / 200 = 1.2 and scaleY 2.
        val scale = max(rect[2].toFloat() / transform.width, rect[3].toFloat() / transform.height)
        val scaleX = transform.encodedWidth * scale / rect[2].toFloat()
        val scaleY = transform.encodedHeight * scale / rect[3].toFloat()

        val medium = Matrix()
        medium.setScale(scaleX, scaleY)
        val centerX = textureView.width / 2f
        val centerY = textureView.height / 2f
        // Moves the scaled crop center, taken as a fraction of the encoded frame, onto the view
        // center.
        medium.postTranslate(centerX - (transform.left + transform.width / 2f) / transform.encodedWidth * textureView.width * scaleX,
            centerY - (transform.top + transform.height / 2f) / transform.encodedHeight * textureView.height * scaleY)
        textureView.setTransform(medium)
    }

    /**
     * Bumping generation first makes everything issued for the current playback stale, and
     * clearing the playlist stops further auto starts.
     */
    fun stopPlayback() {
        generation++
        playlist.clear()
        playJob?.cancel()
        playJob = null
        releasePlayer()
    }

    /**
     * Clears per-playback state but leaves generation, playJob and playlist alone, so callers
     * handle those.
     */
    fun releasePlayer() {
        pendingTask?.let { handler.removeCallbacks(it) }
        pendingTask = null
        videoFile = null
        transform = null
        textureView.alpha = 0f
        // Listeners are detached before release so the released player reports nothing back.
        mediaPlayer?.let { player ->
            player.setOnPreparedListener(null)
            player.setOnCompletionListener(null)
            player.setOnErrorListener(null)
            player.setOnInfoListener(null)
            player.release()
        }
        mediaPlayer = null
        if (audioFocusHeld) {
            audioFocusHeld = false
            audioManager.abandonAudioFocusRequest(requireNotNull(audioFocusRequest))
        }
        currentEntryId = null
    }

    /**
     * Only the current playback can fail. Its key joins playedEntryIds so it is skipped when the
     * queue is rebuilt.
     */
    fun onPlaybackFailed(playId: Int) {
        val id = currentEntryId ?: return
        if (playId != generation || released) return
        playedEntryIds.add(id)
        val auto = autoPlay
        generation++
        playJob?.cancel()
        playJob = null
        releasePlayer()
        // Unlike stopPlayback, this keeps the playlist, so autoplay moves on to the next queued
        // block after 180 ms.
        if (auto) scheduleNext(180)
    }

    /**
     * Muting gives up audio focus, and unmuting asks for it only while a player exists. Volume is
     * 1 only while unmuted and holding focus, so a denied request plays silently.
     */
    fun updateVolume() {
        if (muted) {
            if (audioFocusHeld) {
                audioFocusHeld = false
                audioManager.abandonAudioFocusRequest(requireNotNull(audioFocusRequest))
            }
        } else if (mediaPlayer != null && !audioFocusHeld) {
            audioFocusHeld = audioManager.requestAudioFocus(requireNotNull(audioFocusRequest)) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }
        val volume = if (!muted && audioFocusHeld) 1f else 0f
        mediaPlayer?.setVolume(volume, volume)
    }
    /**
     * The callbacks are registered on the application, so events arrive for every activity and
     * each handler compares against the owning one.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity != this.activity) return
        activity.application.unregisterActivityLifecycleCallbacks(this)
        activity.application.unregisterComponentCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) { if (activity == this.activity) startIfVisible() }
    override fun onActivityPaused(activity: Activity) { if (activity == this.activity) pause() }
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onConfigurationChanged(configuration: Configuration) {}
    override fun onLowMemory() {
        pause()
    }

    /**
     * A surface arriving after the file triggers prepareMedia for the current generation.
     */
    override fun onSurfaceTextureAvailable(value: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(value)
        prepareMedia(generation)
    }

    override fun onSurfaceTextureSizeChanged(value: SurfaceTexture, width: Int, height: Int) {
        updateTransform()
    }

    /**
     * Playback stops before the surface is released. Returning true lets the TextureView release
     * the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(value: SurfaceTexture): Boolean {
        pause()
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(value: SurfaceTexture) {}

    override fun onTrimMemory(level: Int) {
        // Pauses at trim level 10 and above.
        if (level >= 10) pause()
    }

    companion object {
        // Identifies a media block by its entry and its index inside that entry
        fun blockKey(entry: MediaJsonReader): String =
            entry.json.getString("entryID") + ":" + entry.json.getInt("blockIndex")
    }
}
