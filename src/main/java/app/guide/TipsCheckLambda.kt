/*
 * Runs the home screen's start-up guide. The first-login check runs on the IO dispatcher. A new
 * user only gets true posted to DiaryState.errorLiveData. A returning user may first get an
 * update-notes sheet added to HomeActivity's layout, back dispatcher and themeListener, then
 * always gets the activity guide coroutine. After the check, the code touches views, so run must
 * resume where UI work is allowed.
 */
package app.guide

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.backup.DiaryState
import app.callbacks.BackPressCallback
import app.common2.PrefsStore
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.update.notes.SheetStepRunnable
import app.update.notes.UpdateContentConfig
import app.update.notes.UpdateNotesSheet
import app.common.util.AppContextProvider
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feature.home.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import layout.PreferenceFactory
import android.view.ViewGroup

class TipsCheckLambda(val activity: AppCompatActivity) {
    suspend fun run() {
        val isNewUser = withContext(Dispatchers.IO) { FirstLoginCheckCoroutine().run() }
        val tag = "GuideManager"
        if (isNewUser) {
            val thread = Thread.currentThread()
            val name = thread.name
            val newUserMessage = ":是新用户，已切换到主线程，准备显示动画"
            PreferenceFactory.log(name, newUserMessage, tag)
            DiaryState.errorLiveData.postValue(true)
        } else {
            val defaultRelease = ""
            val thread = Thread.currentThread()
            val name3 = thread.name
            val oldUserMessage = ":不是新用户，checkTipsSeq"
            PreferenceFactory.log(name3, oldUserMessage, tag)
            val homeActivity = activity as? HomeActivity
            // The sheet is considered only for a live HomeActivity with no themeListener. A shown
            // sheet becomes the themeListener, so this check stops a second sheet from being added
            // on a later run.
            if (homeActivity != null && !homeActivity.isFinishing() && !homeActivity.isDestroyed() && homeActivity.themeListener == null) {
                // Lazily create the shared preference store
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    // The store is created only when no instance exists, opening the app's
                    // preference file by package name; later calls reuse it.
                    val newStore = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = newStore
                }
                PrefsStore.instance!!
                val shownRelease = PrefsStore.getStringOr("UPDATE_CONTENT_SHOWN_RELEASE", defaultRelease)
                val targetRelease = "update-content-android-2.39-150"
                // The update notes are shown only once per release
                val updateContentConfig2 = if (!targetRelease.isBlank() && shownRelease != targetRelease) {
                    val updateContentItems = homeActivity.getResources().getStringArray(2130903061)
                    val list = updateContentItems.toList()
                    UpdateContentConfig(list)
                } else {
                    null
                }
                if (updateContentConfig2 != null) {
                    if (PrefsStore.instance == null) {
                        val context = AppContextProvider.context
                        val newStore = PrefsStore(17)
                        PrefsStore.prefs = PreferenceFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
                        PrefsStore.instance = newStore
                    }
                    PrefsStore.instance!!
                    // The release is saved with a synchronous commit before anything is shown, and
                    // the sheet is built only if that write succeeded.
                    val success = PrefsStore.prefs!!.edit().putString("UPDATE_CONTENT_SHOWN_RELEASE", "update-content-android-2.39-150").commit()
                    if (success) {
                        val activity: () -> Unit = { CloudSwitchTask(13, homeActivity).invoke() }
                        val nativeLib = UpdateNotesSheet(homeActivity, updateContentConfig2, activity)
                        val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
                        val colors = currentTheme as? ThemeColors
                        // Uses the transition manager's current theme when it is a ThemeColors,
                        // otherwise falls back to ThemeManager's current theme.
                        nativeLib.applyTheme(colors ?: ThemeManager.getCurrentTheme())
                        val rowOne = homeActivity.binder
                        val mainForm = rowOne.rowOne
                        val rowTwo = rowOne.rowTwo
                        val indexOfChild = rowTwo.indexOfChild(mainForm)
                        // Places the sheet right after rowOne inside rowTwo. With rowOne at index
                        // 1 of three children, the sheet goes to index 2. If rowOne is not a
                        // child, indexOfChild gives -1 and the sheet goes first. The clamp keeps
                        // the index within addView's range of 0..childCount.
                        var insertIndex = indexOfChild + 1
                        val rowTwo2 = homeActivity.binder.rowTwo
                        val childCount = rowTwo2.childCount
                        if (insertIndex > childCount) {
                            insertIndex = childCount
                        }
                        // Both -1 values are MATCH_PARENT, so the sheet fills rowTwo.
                        val layoutParams = ViewGroup.LayoutParams(-1, -1)
                        val rowTwo3 = homeActivity.binder.rowTwo
                        rowTwo3.addView(nativeLib, insertIndex, layoutParams)
                        homeActivity.themeListener = nativeLib
                        val binding = homeActivity.binder
                        val rowOne2 = binding.rowOne
                        val accessibility = rowOne2.getImportantForAccessibility()
                        // rowOne's previous accessibility setting is kept in counter before
                        // it is overridden.
                        homeActivity.counter = accessibility
                        val binder = homeActivity.binder
                        val rowOne3 = binder.rowOne
                        rowOne3.setImportantForAccessibility(4)
                        val sParams2 = BackPressCallback(9, homeActivity)
                        val onBackPressedDispatcher = homeActivity.onBackPressedDispatcher
                        // Passing the activity as lifecycle owner ties the callback to the
                        // activity's lifecycle, and storing it in backPressCallback keeps a
                        // reference on the activity.
                        onBackPressedDispatcher.addCallback(homeActivity, sParams2)
                        homeActivity.backPressCallback = sParams2
                        val sParams = SheetStepRunnable(nativeLib, 0)
                        // Posting runs SheetStepRunnable on a later pass of the UI loop rather
                        // than inside this call.
                        nativeLib.post(sParams)
                    }
                }
            }
            Log.i(tag, Thread.currentThread().name + ":checkTipsSeq")
            // Runs for every returning user, whether or not the sheet was added, in a new
            // MainScope not tied to the activity.
            MainScope().launch { ActivityGuideCoroutine(activity).run() }
        }
    }
}
