package app.teltador

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.launch.BaseActivity
import app.util6.ErrorReporter
import com.lp.diary.time.lock.R
import dev.mediapicker.kit.MediaKind
import kotlinx.coroutines.Job

/**
 * The progress dialog of one media import. show() wants it shown: the dialog appears after a short
 * delay (ProgressShowJob) while the activity is started, and again when the activity returns;
 * hide() ends it. The steps run through EditorAction on the main thread.
 */
class TeltaDorProgress(
    @JvmField val activity: BaseActivity,
    kind: MediaKind,
) : DefaultLifecycleObserver {

    /** The title of the dialog for the kind of media being imported. */
    @JvmField
    val dialogOptions: Int = when (kind) {
        MediaKind.VIDEO -> R.string.media_import_progress_video
        MediaKind.AUDIO -> R.string.media_import_progress_audio
        else -> R.string.media_import_progress_image
    }

    @JvmField var label: String? = null
    @JvmField var detail: String? = null

    /** True from show() until hide(). */
    @JvmField var shown = false

    /** True while a ProgressShowJob waits to show the dialog. */
    @JvmField var scheduled = false
    @JvmField var job: Job? = null
    @JvmField var startedAt = 0L
    @JvmField internal var dialog: ImportProgressDialog? = null

    /** The item being imported (1-based) and the number of items; see ProgressUpdater. */
    @JvmField var maxHeight: Int? = null
    @JvmField var maxWidth: Int = 0

    fun show() {
        ErrorReporter.post("progress.show", EditorAction(this, 5))
    }

    /** Stops wanting the dialog: a pending show is cancelled and a shown dialog dismissed. */
    fun hide() {
        shown = false
        job?.cancel()
        job = null
        scheduled = false
        ErrorReporter.post("progress.hide", EditorAction(this, 3))
    }

    /** Dismisses the dialog and stops following the activity. */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        EditorAction(this, 4).invoke()
    }

    /** Back in the foreground with progress still wanted: shows the dialog again. */
    override fun onStart(owner: LifecycleOwner) {
        EditorAction(this, 2).invoke()
    }

    /** A stopped activity keeps no dialog window; it is built again on return. */
    override fun onStop(owner: LifecycleOwner) {
        job?.cancel()
        job = null
        scheduled = false
        EditorAction(this, 1).invoke()
        dialog = null
    }
}
