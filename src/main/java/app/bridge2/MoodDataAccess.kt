package app.bridge2

import kotlinx.coroutines.launch
import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.util.ColorResolver
import app.notebook.ui.PdfExportDialog
import app.theme.ThemeManager
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.feature.list.DismissLoadingJob
import com.lp.diary.time.lock.feature.list.LoadingCallback
import com.lp.diary.time.lock.feature.list.PerActivity
import app.dialog.ProgressDialogFragment as LoadingDialogFragment

/**
 * Shared holder whose role is selected by [kind]; the generic fields below
 * hold different objects depending on that role.
 */
class MoodDataAccess : androidx.viewbinding.ViewBinding {

  /**
   * Selects which constructor filled this holder, and so which methods may be called. 1 means
   * empty, 2 means the export dialog, 4 and 5 mean lifecycle holders, and
   * 3 and 6 only change the type getRoot expects.
   */
  @JvmField
  val kind: Int

  @JvmField
  var host: Any? = null

  @JvmField
  var source: Any? = null

  @JvmField
  var listener: Any? = null

  @JvmField
  var callback: Any? = null

  @JvmField
  var observer: Any? = null

  @JvmField
  var dialog: Any? = null

  /**
   * Kind 1 leaves every field null. Any method that casts host without a null check will throw on
   * it.
   */
  constructor() {
    kind = 1
  }

  constructor(
    host: Any?,
    source: Any?,
    listener: Any?,
    callback: Any?,
    observer: Any?,
    dialog: Any?,
    kind: Int,
  ) {
    this.kind = kind
    this.host = host
    this.source = source
    this.listener = listener
    this.callback = callback
    this.observer = observer
    this.dialog = dialog
  }

  /**
   * This is only valid where dialog holds a PdfExportDialog (kind 2); otherwise the cast throws.
   * In kind 2, listener and callback are never set, so the nullable casts skip them.
   */
  fun dismissDialogs() {
    (listener as kotlinx.coroutines.Job?)?.cancel(null)
    (callback as kotlinx.coroutines.Job?)?.cancel(null)
    (dialog as PdfExportDialog).dismiss()
  }

  /**
   * Kinds 3 and 6 expect a ConstraintLayout and a LinearLayout. Every other kind casts host to
   * MaterialCardView, and the cast throws if host has another type.
   */
  override fun getRoot(): View =
    when (kind) {
      3 -> host as ConstraintLayout
      6 -> host as LinearLayout
      else -> host as MaterialCardView
    }

}
