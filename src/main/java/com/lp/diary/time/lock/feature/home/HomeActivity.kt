/*
 * Hosts the four-page home screen behind the app lock: when LockTimeApplication.shouldShowLock()
 * is false, onCreate and onResume forward the intent to LaunchActivity and finish. Otherwise
 * onCreate shows a splash overlay, inflates the binding and posts an ActionTask to finish setup.
 * autoBackupEnabled gates the later work. Once it is true, onPostResume routes a data-management
 * shortcut to BackupActivity, through the pattern lock when one is available, and onResume starts
 * a throttled auto backup on mainScope. shortcutUnlockInFlight is saved across recreation so the
 * unlock screen is not launched twice.
 */
package com.lp.diary.time.lock.feature.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.camera.core.impl.G_2
import androidx.lifecycle.MutableLiveData
import app.background.CustomHomeBg
import app.launch.BaseActivity
import app.callbacks.BackPressCallback
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import app.parcelable.MediaPickContract
import app.databinding.HomeBinding
import app.dispatch3.DispatchingCallback
import app.ui.insets.ScreenInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.lifecycle.task.LockUtils
import logging.LogUtils
import app.task.ActionTask
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.update.notes.UpdateNotesSheet
import app.util7.AppUtils

class HomeActivity : BaseActivity() {

    val viewModel: HomeViewModel by viewModels()
    lateinit var binder: HomeBinding
    /**
     * Doubles as the ready flag through the initialized property; while false, onPostResume and
     * startAutoBackup do nothing.
     */
    var autoBackupEnabled = false
    var themeListener: UpdateNotesSheet? = null
    var backPressCallback: BackPressCallback? = null
    var counter = 0
    /**
     * Set when the pattern lock is launched for a shortcut; while true, handleDataManagementIntent
     * returns early. Saved and restored across recreation.
     */
    var shortcutUnlockInFlight = false
    /**
     * When false and a lock is available, the shortcut goes through the pattern lock first; it is
     * reset to false once BackupActivity is opened.
     */
    var dataManagementHandled = false
    val mainHandler = Handler(Looper.getMainLooper())
    /** Set by ActionTask once the pager, bars and observers are in place: autoBackupEnabled. */
    var initialized: Boolean
        get() = autoBackupEnabled
        set(value) { autoBackupEnabled = value }
    /** A refresh asked for before the screen was set up; ActionTask runs it after initViews. */
    var pendingRefresh = false

    init {
        MutableLiveData<Any?>()
    }

    /**
     * Cancelled in onDestroy, which also cancels an auto backup still running in it.
     */
    val mainScope = MainScope()

    /**
     * Registered during construction, as the Activity Result API requires registration before the
     * activity is started.
     */
    val patternLockLauncher =
        registerForActivityResult(MediaPickContract(7), DispatchingCallback(27, this))

    override fun applyTheme(themeColors: ThemeColors) {
        val appTheme = themeColors
        binder.rowTwo.setBackgroundColor(appTheme.hintColor)
        binder.bottomBar.applyTheme(appTheme)

        this.viewModel.backupReminderBar?.applyTheme(appTheme.isDarkMode)
        if (themeListener != null) themeListener?.applyTheme(appTheme)
        val themeColor = appTheme.hintColor
        window.navigationBarColor = themeColor
        val decorView = window.decorView
        val sysUiVisibility = decorView.systemUiVisibility
        // Light backgrounds get dark navigation bar icons
        val brightness = (Color.red(themeColor) * 0.299) + (Color.green(themeColor) * 0.587) + (Color.blue(themeColor) * 0.114)
        decorView.systemUiVisibility = if (brightness > 127) {
            sysUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            // Clears only that flag and leaves the other visibility bits as they were.
            sysUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }

        binder.backgroundView.post(G_2(this, 24, themeColors))
    }

    /** Paints the views ActionTask has just set up in the current theme. */
    fun initViews() {
        val theme = ThemeTransitionManager.instance.getCurrentTheme() ?: ThemeManager.getCurrentTheme()
        applyTheme(theme)
    }

    /** Redraws the pages: the pager rebuilds its tabs' views. */
    fun refresh() {
        pendingRefresh = false
        binder.viewPager.adapter?.notifyDataSetChanged()
    }

    override fun getScreenInfo(): ScreenInfo = ScreenInfo(this, binder.rowTwo, binder.rowOne, true, false)

    fun handleDataManagementIntent() {
        // The extra stays until the backup branch removes it, so an early return here lets a later
        // onPostResume try again.
        if (!intent.getBooleanExtra("extra_open_data_management", false)) return
        if (shortcutUnlockInFlight || isFinishing) return
        if (!LockTimeApplication.shouldShowLock()) return

        // With a lock available and not yet passed, the unlock screen is launched and this call
        // ends; its result comes back through patternLockLauncher.
        if (LockUtils.isLockAvailable(this) && !dataManagementHandled) {
            shortcutUnlockInFlight = true
            val lockIntent = Intent(this, PatternLockActivity::class.java).putExtra("is_setting", false)
            patternLockLauncher.launch(lockIntent)
            return
        }

        // Removing the extra stops later resumes from reopening BackupActivity.
        intent.removeExtra("extra_open_data_management")
        dataManagementHandled = false
        val backupIntent = Intent(this, BackupActivity::class.java)
        AppUtils.copyViewIntent(intent, backupIntent)
        // Cleared after copying to backupIntent, so startAutoBackup no longer treats this intent
        // as an ACTION_VIEW of a file.
        intent.action = null
        intent.data = null
        intent.clipData = null
        startActivity(backupIntent)
    }

    fun startAutoBackup() {
        if (!this.autoBackupEnabled) return

        // Skips auto backup while the activity was opened to view a content: or file: URI.
        if (intent.action == Intent.ACTION_VIEW) {
            val externalTypes = setOf("content", "file")
            if (intent.data?.scheme in externalTypes) return
        }

        val value = this.viewModel
        LogUtils.d("CloudDrive", "startAutoBack")
        // At most one automatic backup every three hours
        if (Math.abs(value.lastAutoBackupTime - System.currentTimeMillis()) < 10800000L) {
            LogUtils.d("CloudDrive", "\u592a\u9891\u7e41\u4e86\uff0c\u963b\u6b62")
            return
        }
        // Stamped before launching, so resumes within the next three hours return early even while
        // this backup is still running.
        value.lastAutoBackupTime = System.currentTimeMillis()
        mainScope.launch {
            value.startAutoBackup(this@HomeActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shortcutUnlockInFlight = savedInstanceState?.getBoolean("shortcut_unlock_in_flight") ?: false

        // The data-management request is kept as the BACKUP_DIARY action on the forwarded intent,
        // and this activity finishes before any view is built.
        if (!LockTimeApplication.shouldShowLock()) {
            val launchIntent = Intent(this, LaunchActivity::class.java)
            if (intent.getBooleanExtra("extra_open_data_management", false)) {
                launchIntent.action = "com.lp.diary.time.lock.action.BACKUP_DIARY"
            }
            AppUtils.copyViewIntent(intent, launchIntent)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(launchIntent)
            finish()
            return
        }

        val skipSplash = getIntent().getBooleanExtra("extra_skip_splash", false)
        val rootLayout = window.decorView as FrameLayout
        // Held in a Ref so ActionTask receives the splash view, or an empty ref when the splash is
        // skipped.
        val splashView = Ref.ObjectRef<View>()

        if (!skipSplash) {
            // 288 dp in pixels, for example 864 px at density 3.0.
            val dp288 = (resources.displayMetrics.density * 288).toInt()
            splashView.element = FrameLayout(this).apply {
                setBackgroundColor(Color.parseColor("#FAFAFA"))
                addView(ImageView(this@HomeActivity).apply {
                    setImageResource(R.drawable.icon_splash_screen)
                    layoutParams = FrameLayout.LayoutParams(dp288, dp288, Gravity.CENTER)
                })
            }
            // Added over the decor view with MATCH_PARENT both ways, so it covers the whole window
            // until removed.
            rootLayout.addView(splashView.element, FrameLayout.LayoutParams(-1, -1))
        }

        val layoutInflater = LayoutInflater.from(this)
        binder = HomeBinding.inflate(layoutInflater)
        setContentViewWithoutPadding(binder.root)
        setPaddingForContentSafe(null)

        val isRestored = savedInstanceState != null

        // Only a restored activity attaches the adapter here; an offscreenPageLimit of 4 with four
        // pages keeps every page alive while paging.
        if (isRestored) {
            val viewPager = binder.viewPager
            viewPager.offscreenPageLimit = 4
            viewPager.adapter = HomePagerAdapter(supportFragmentManager)
        }

        // Posting defers the rest of setup to a later main-thread pass, after onCreate has
        // returned.
        binder.root.post(ActionTask(this, isRestored, splashView, rootLayout, 4))
    }

    override fun onPostResume() {
        super.onPostResume()
        if (this.autoBackupEnabled) {
            handleDataManagementIntent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so a recreated activity does not launch the unlock screen a second time.
        outState.putBoolean("shortcut_unlock_in_flight", shortcutUnlockInFlight)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no auto backup coroutine outlives the activity.
        mainScope.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the redirect also happens when returning to an existing
        // instance.
        if (!LockTimeApplication.shouldShowLock()) {
            val launchIntent = Intent(this, LaunchActivity::class.java)
            if (getIntent().getBooleanExtra("extra_open_data_management", false)) {
                launchIntent.action = "com.lp.diary.time.lock.action.BACKUP_DIARY"
            }
            AppUtils.copyViewIntent(intent, launchIntent)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(launchIntent)
            finish()
            return
        }
        CustomHomeBg.hasCustomHomeBg()
        startAutoBackup()
    }
}
