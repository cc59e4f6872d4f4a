package app.notebook.ui

import accessibility.TouchExplorationListenerWrapper
import android.view.accessibility.AccessibilityManager
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.w_2
import app.dispatch3.DispatchingCallback
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.k_2
import com.lp.diary.time.lock.R
import popup.CascadingPopup
import popup.StandardPopup
import android.view.View

// Moved verbatim out of AttachStateListener.kt: the kinds that copy
// library internals: 2 (Compose AndroidComposeView accessibility listeners), 3 (Compose
// AbstractComposeView disposal), 5 (Material SearchBar), 6 (Material text field end icon), 9 and
// the else branch (AppCompat cascading/standard menu popups). No call site builds
// AttachStateListener with these kinds (only kind 0, NotebookDialog). This file stays in pending.

private class AttachStateListenerLibraryCopy(val kind: Int, val target: Any) : View.OnAttachStateChangeListener {
  override fun onViewAttachedToWindow(view: View) {
    when (kind) {
      2 ->
        (target as w_2).run {
            // Each listener added here is removed again on detach under the same `kind`.
            d.addAccessibilityStateChangeListener(f)
            d.addTouchExplorationStateChangeListener(g_2)
          }
      5 ->
        (target as SearchBar).run {
            J2.addTouchExplorationStateChangeListener(TouchExplorationListenerWrapper(K2))
          }
      6 ->
        (target as k_2).run {
            // With no callback or no manager there is nothing to register, so the attach is a
            // no-op.
            val callback: DispatchingCallback = w ?: return
            val am: AccessibilityManager = v ?: return
            // Registers only while the view is still attached, so an already-detached view never
            // gains a listener.
            if (isAttachedToWindow) {
              am.addTouchExplorationStateChangeListener(TouchExplorationListenerWrapper(callback))
            }
          }
    }
  }
  override fun onViewDetachedFromWindow(view: View) {
    when (kind) {
      2 ->
        (target as w_2).run {
            i.removeCallbacks(F)
            d.removeAccessibilityStateChangeListener(f)
            d.removeTouchExplorationStateChangeListener(g_2)
          }
      3 ->
        (target as AbstractComposeView).run {
            // Keeps the composition when any ancestor view is tagged `true` for the
            // composition-context id. Otherwise it is released and a relayout is requested.
            if (!generateSequence(parent) { it.parent }
                .any { ancestor -> ancestor is View && ancestor.getTag(R.id.androidx_compose_ui_view_composition_context) == true }
            ) {
              // Not inside a flagged ancestor: dispose the composition.
              c?.a()
              c = null
              requestLayout()
            }
          }
      5 ->
        (target as SearchBar).run {
            J2.removeTouchExplorationStateChangeListener(TouchExplorationListenerWrapper(K2))
          }
      6 ->
        (target as k_2).run {
            val callback: DispatchingCallback = w ?: return
            val am: AccessibilityManager = v ?: return
            am.removeTouchExplorationStateChangeListener(TouchExplorationListenerWrapper(callback))
          }
      9 ->
        (target as CascadingPopup).run {
            if (treeObserver != null) {
              // A stored observer can go dead after the view is re-attached, and removing from a
              // dead one throws. The view's current observer is used instead.
              if (!treeObserver!!.isAlive) treeObserver = view.viewTreeObserver
              treeObserver!!.removeGlobalOnLayoutListener(globalLayoutListener)
            }
            // One-shot: the popup's listener is removed together with this one.
            view.removeOnAttachStateChangeListener(this@AttachStateListenerLibraryCopy)
          }
      else ->
        (target as StandardPopup).run {
            if (treeObserver != null) {
              if (!treeObserver!!.isAlive) treeObserver = view.viewTreeObserver
              treeObserver!!.removeGlobalOnLayoutListener(globalLayoutListener)
            }
            view.removeOnAttachStateChangeListener(this@AttachStateListenerLibraryCopy)
          }
    }
  }
}
