/*
 * Base screen class that wraps its base context in AppContextWrapper, tracks pause and resume in
 * volatile flags, and hands status-bar colour and content padding to ColorResolver. setContentView
 * installs the view and then applies safe padding, while setContentViewWithoutPadding skips that
 * step. getContext works only after onCreate has stored the activity as its context.
 */
package app.launch

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.context.AppContextWrapper
import app.theme.transition.ThemeTransitionActivity
import app.ui.insets.ScreenInfo
import app.ui.insets.ScreenInfoProvider
import app.common.util.ColorResolver

abstract class BaseActivity : ThemeTransitionActivity(), ScreenInfoProvider {
  @Volatile
  private var isPaused = false
  @Volatile
  private var isResumed = false
  private lateinit var context: Context

  override fun attachBaseContext(newBase: Context?) {
    // Throws NullPointerException if the framework passes a null base context.
    super.attachBaseContext(AppContextWrapper(newBase!!))
  }

  /**
   * Calling this before onCreate throws UninitializedPropertyAccessException, because context is
   * lateinit.
   */
  fun getContext(): Context = context

  /** The activity that hosts this screen's views and windows. */
  fun hostActivity(): AppCompatActivity = this

  override fun getScreenInfo(): ScreenInfo? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    context = this
  }

  override fun onPause() {
    // Flags are updated before the superclass call, so they already reflect the new state while
    // super runs.
    isPaused = true
    isResumed = false
    super.onPause()
  }

  override fun onResume() {
    isResumed = true
    isPaused = false
    super.onResume()
  }

  override fun refreshStatusBarColor(activity: AppCompatActivity, type: ScreenInfo) {
    ColorResolver.refreshStatusBarColor(activity, type)
  }

  override fun setContentView(view: View?) {
    super.setContentView(view)
    // Padding is applied after the view is attached, so it has a content view to pad.
    setPaddingForContentSafe(null)
  }

  fun setContentViewWithoutPadding(view: View?) {
    super.setContentView(view)
  }

  override fun setPaddingForContent(type: ScreenInfo, onColorChanged: ((Int, Int) -> Unit)?) {
    ColorResolver.setPaddingForContent(this, type, onColorChanged)
  }

  override fun setPaddingForContentSafe(onColorChanged: ((Int, Int) -> Unit)?) {
    ColorResolver.setPaddingForContentSafe(this, onColorChanged)
  }
}
