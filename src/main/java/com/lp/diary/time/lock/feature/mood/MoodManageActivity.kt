/*
 * Lists MoodInfo entries in a RecyclerView, lets the user reorder them by dragging, and starts a
 * sync when the screen closes after a change. onCreate finds three child views, builds the binder,
 * applies theme colors, wires MoodAdapter and ItemTouchHelper, then loads moods. The shared moods
 * list feeds the adapter, and moodsChanged, set when the media-pick launcher returns RESULT_OK,
 * decides in onPause whether SyncTriggerJob runs.
 */
package com.lp.diary.time.lock.feature.mood

import androidx.activity.result.ActivityResult
import app.diary.model.MoodInfo
import app.launch.BaseActivity
import app.mood2.LoadMoodsJob
import app.mood2.MoodAdapter
import app.mood2.MoodItemAction
import app.mood2.MoodSaveAction
import app.mood2.DragCallback
import app.mood2.SyncTriggerJob
import app.parcelable.MediaPickContract
import app.support.ServiceHolder
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.ui.insets.ScreenInfo
import app.util6.ErrorReporter
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.f
import androidx.work.impl.model.i_2
import com.google.android.gms.internal.measurement.D1_2
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MoodManageActivity : BaseActivity() {
  /**
   * Passed to MoodAdapter by reference in onCreate, so the adapter shows whatever this same list
   * holds.
   */
  @JvmField val moods = ArrayList<MoodInfo>()
  lateinit var binder: i_2
  @JvmField var moodsChanged = false
  internal lateinit var moodAdapter: MoodAdapter

  /**
   * Registered in a field initializer, so registration happens during construction, before the
   * activity starts; a result other than OK leaves moodsChanged unchanged.
   */
  @JvmField
  val resultLauncher =
      registerForActivityResult(MediaPickContract(7)) { if ((it as? ActivityResult)?.resultCode == RESULT_OK) moodsChanged = true }

  override fun applyTheme(theme: ThemeColors) {
    with(binder) {
      // Prefers the theme from ThemeTransitionManager when it is a ThemeColors and otherwise falls
      // back to ThemeManager; the top bar is then rebuilt so its colors follow.
      val currentTheme =
          ThemeTransitionManager.getCurrentTheme() as? ThemeColors
              ?: ThemeManager.getCurrentTheme()
      (c as LinearLayout).setBackgroundColor(currentTheme.textColor)
      updateTopBar()
    }
  }

  override fun getScreenInfo(): ScreenInfo {
    val layout = binder.c as LinearLayout
    // The navigation bar color is a lambda, so it is resolved each time it is invoked rather than
    // fixed when ScreenInfo is built.
    return ScreenInfo(this, layout, layout, false, false, null, navigationBarBackgroundColor = { (ThemeTransitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()).textColor })
  }

  // Locked moods (type 0) are only usable when initialization may be bypassed
  fun canProceed(moodInfo: MoodInfo): Boolean {
    // Returns false only after showing a prompt dialog whose action is MoodSaveAction with
    // argument 1; any other type, or a bypassed init, returns true without UI.
    return if (moodInfo.type == 0 && !ErrorReporter.getInstance().shouldBypassInit()) {
      AppDialogs.showPromptDialogWithText(6, this, MoodSaveAction(this, 1), null)
      false
    } else {
      true
    }
  }

  fun updateTopBar() {
    val topBar = binder.e as CommonCloseTopBar
    topBar.bindData(
        title = f.k(R.string.manage_mood),
        showSure = true,
        listener = ServiceHolder(this@MoodManageActivity),
        backIconColor = ThemeManager.getCurrentTheme().getBaseColor(),
        textColor = ThemeManager.getCurrentTheme().getSubtitleColor(),
        topBarBackColor = ThemeManager.getCurrentTheme().getPressedColor(),
        showClose = true
    )
  }

  public override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    val view = LayoutInflater.from(this).inflate(2131558450, null, false)
    val layout = view as LinearLayout
    // missingId is advanced before each lookup, so the exception at the end names the first view
    // that came back null; for example, a found RecyclerView and a null top bar reports the top
    // bar's ID.
    var missingId = 2131363380
    val recyclerView = D1_2.n(2131363380, view) as RecyclerView?
    if (recyclerView != null) {
      missingId = 2131363704
      val topBar = D1_2.n(2131363704, view) as CommonCloseTopBar?
      if (topBar != null) {
        missingId = 2131363869
        // This third view is only checked for presence; it is not passed to the binder.
        if (D1_2.n(2131363869, view) as TextView? != null) {
          binder = i_2(layout, layout, recyclerView, topBar, 8)
          setContentView(layout)
          with(binder) {
            val currentTheme =
                ThemeTransitionManager.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()
            (c as LinearLayout).setBackgroundColor(currentTheme.textColor)
          }
          updateTopBar()
          (binder.d as RecyclerView).layoutManager = LinearLayoutManager(this@MoodManageActivity)
          moodAdapter =
              MoodAdapter(
                  moods,
                  MoodItemAction(this@MoodManageActivity, 0),
                  MoodItemAction(this@MoodManageActivity, 1),
              )
          (binder.d as RecyclerView).adapter = moodAdapter
          ItemTouchHelper(DragCallback(moodAdapter, MoodSaveAction(this@MoodManageActivity, 0))).attachToRecyclerView(
              binder.d as RecyclerView
          )
          // lifecycleScope cancels loading if the activity is destroyed first; the return skips
          // the exception below.
          lifecycleScope.launch { LoadMoodsJob(this@MoodManageActivity).run() }
          return
        }
      }
    }
    throw NullPointerException(
        "Missing required view with ID: ".plus(view.resources.getResourceName(missingId))
    )
  }

  public override fun onPause() {
    super.onPause()
    // Runs only when the activity is finishing and moodsChanged is set, so pauses such as moving to
    // the background never start a sync.
    if (isFinishing && moodsChanged) {
      // GlobalScope is used because the activity is finishing, and a lifecycle-bound scope would
      // cancel the sync once the activity is destroyed.
      GlobalScope.launch(Dispatchers.IO) {
        SyncTriggerJob().run()
      }
    }
  }
}
