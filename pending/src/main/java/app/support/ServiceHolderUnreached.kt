// Members moved verbatim out of ServiceHolder.kt: nothing builds a
// ServiceHolder for them or calls them (HtmlParserView.htmlParseErrorCallback is never set), and
// they name classes that exist nowhere (ParseErrorInfo/Registry, ReportService, LockPrefs,
// LockStore, ProgressDispatch/Source, ProgressHost/Popup, TimedEntry,
// PatternLockActivity.onPatternVerified). This file stays in pending.
//
package app.support

import pattern.PatternResultListener
import progress.ProgressCallback
import progressui.ProgressUpdateListener
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as OnSwitchChangedListener

import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import diary.ParseErrorInfo
import diary.ParseErrorRegistry
import lockprefs.LockPrefs
import lockstore.LockStore
import popup.ProgressPopup
import progress.ProgressSource
import progressdispatch.ProgressDispatch
import progresshost.ProgressHost
import reporting.ReportService
import timeline.TimedEntry


private class ServiceHolderUnreached :
    PatternResultListener, ProgressCallback, OnSwitchChangedListener, ProgressUpdateListener {
    @JvmField
    var delegate: Any? = null

    // --- 2. Diary HTML 解析错误 ---
    fun reportHtmlParseError(error: Exception, originalContent: String, fallbackContent: String) {
        val diary = delegate as Diary
        val content = "HTML\u89e3\u6790\u5931\u8d25 - \u65e5\u8bb0UUID: " + diary.uuid +
                ", \u539f\u59cb\u5185\u5bb9\u957f\u5ea6: " + originalContent.length +
                ", \u515c\u5e95\u5185\u5bb9: " + fallbackContent + ", \u5f02\u5e38: " + error.message
        Log.e(
            "DataPresenter",
            Thread.currentThread().name + ":" + content + " localizedMessage:" + error.localizedMessage
        )
        val errors = ParseErrorRegistry.errors
        val errorInfo = ParseErrorInfo(diary, originalContent, fallbackContent, error)
        // Only the first failure for a diary is uploaded; later ones just replace the stored info.
        if (errors[diary.uuid] == null) {
            errors[diary.uuid] = errorInfo
            // An upload failure is swallowed, but the entry is already stored, so this diary's
            // error will not be uploaded again.
            try {
                ReportService.getInstance().uploadError(error)
            } catch (ignored: Exception) {}
            return
        }
        errors[diary.uuid] = errorInfo
    }
    override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
        val activity = delegate as LockManagerActivity
        // Turning the switch on with no lock saved starts gesture setup and returns early. Turning
        // it off clears both the lock type and the secret before the views are refreshed.
        if (isChecked) {
            if (!LockPrefs.hasLockSet()) {
                activity.refreshLockViews()
                activity.startLockSetup(LockType.GESTURE)
                return
            }
        } else {
            LockStore.clearLockType()
            LockStore.clearLockSecret()
        }
        activity.refreshLockViews()
    }
    override fun onProgressChanged(progress: Float, source: ProgressSource) {
        ProgressDispatch.dispatch(this, progress)
    }
    fun addEntry(entry: TimedEntry) {
        val timestamps = entry.timestamps
        // Entries are keyed by their first timestamp, and the first entry stored for a key wins.
        // Entries with no timestamps are ignored.
        if (timestamps.size > 0) {
            @Suppress("UNCHECKED_CAST")
            val entries = delegate as LinkedHashMap<Any?, Any?>
            if (!entries.containsKey(timestamps[0])) {
                entries[entry.timestamps[0]] = entry
            }
        }
    }
    override fun onProgressUpdate(progress: Float) {
        val host = delegate as ProgressHost
        if ((host.progressPopup as ProgressPopup).isShowing) {
            // Values outside [0, 1) (and NaN) clear the shown progress.
            val value: Float? = if (!(progress >= 0.0f) || !(progress < 1.0f)) null else progress
            val popup = host.progressPopup as ProgressPopup
            popup.progress = value
            if (popup.isShowing) {
                popup.refresh()
            }
        }
    }
    override fun onPatternResult(success: Boolean) {
        if (success) {
            (delegate as PatternLockActivity).onPatternVerified()
        }
    }
}
