/*
 * Ties a dialog or coroutine Job to a View's attachment: the one listener class is switched on the
 * integer kind, and target is cast to the type that kind expects. Attaching does nothing except
 * for kinds 2, 5 and 6, which throw IllegalStateException. Detaching dismisses a dialog for kinds
 * 0, 1, 7 and 8, cancels a Job for kind 4, and throws for every other kind.
 */
package app.notebook.ui

import android.app.Dialog
import android.view.View
import com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog
import kotlinx.coroutines.Job

/**
 * One [View.OnAttachStateChangeListener] shared by several targets; [kind] selects how [target]
 * reacts when the view is attached or detached.
 */
class AttachStateListener(val kind: Int, val target: Any) :
  View.OnAttachStateChangeListener {
  @Suppress("unused", "UNUSED_PARAMETER") private fun skipView(view: View) = Unit

  @Suppress("unused", "UNUSED_PARAMETER") private fun skipAttach(view: View) = Unit

  @Suppress("unused", "UNUSED_PARAMETER") private fun skipDetach(view: View) = Unit

  @Suppress("unused", "UNUSED_PARAMETER") private fun skipChange(view: View) = Unit

  override fun onViewAttachedToWindow(view: View) {
    when (kind) {
      0 -> {}
      1 -> {}
      2 -> error("tag 2: library copy, see AttachStateListenerLibraryCopies.kt")
      3 -> {}
      4 -> {}
      5 -> error("tag 5: library copy, see AttachStateListenerLibraryCopies.kt")
      6 -> error("tag 6: library copy, see AttachStateListenerLibraryCopies.kt")
      7 -> {}
      8 -> {}
      9 -> {}
      else -> {}
    }
  }

  /**
   * A target whose type does not match its kind fails with ClassCastException at the cast.
   */
  override fun onViewDetachedFromWindow(view: View) {
    when (kind) {
      // Dismisses only while showing, so an already closed dialog is left alone; kinds 1 and 7
      // dismiss without this check.
      0 -> (target as NotebookDialog).run { if (isShowing) dismiss() }
      1 -> (target as ProUpgradeDialog).dismiss()
      2 -> error("tag 2: library copy, see AttachStateListenerLibraryCopies.kt")
      3 -> error("tag 3: library copy, see AttachStateListenerLibraryCopies.kt")
      4 -> {
        // Unregisters first so a later attach and detach of the same view does not reach this Job
        // again through this listener.
        view.removeOnAttachStateChangeListener(this)
        (target as Job).cancel(null)
      }
      5 -> error("tag 5: library copy, see AttachStateListenerLibraryCopies.kt")
      6 -> error("tag 6: library copy, see AttachStateListenerLibraryCopies.kt")
      7 -> (target as Dialog).dismiss()
      8 -> (target as DiaryAttributeDialog).run { if (isShowing) dismiss() }
      9 -> error("tag 9: library copy, see AttachStateListenerLibraryCopies.kt")
      else -> error("tag else: library copy, see AttachStateListenerLibraryCopies.kt")
    }
  }
}
