/*
 * Runs one of three backup-screen tasks, picked by `which`: code 0 handles a cloud disconnect, 1 a
 * finished download, and any other value shows a restore diagnostics report. The report text is
 * built while holding RestoreDiagnostics.lock, so the entries are read under that lock. The lock
 * is released before the dialog layer is built and shown, and the report string is then passed to
 * the OK action and to the hide callback.
 */
package com.lp.diary.time.lock.feature.backup

import app.dialog2.DialogActionLambda
import android.os.Build
import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import app.display.RestoreDiagnostics
import per.goweii.layer.dialog.DialogLayer
import app.toast.ToastHelper
import app.util5.AppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BackupActivityRunnable(val activity: BackupActivity, val which: Int) : Runnable {

    override fun run() {
        when (which) {
            0 -> {
                try {
                    // Any exception from the activity callback or from the toast is swallowed, so
                    // this branch never throws. Code 1 below has no such guard.
                    activity.onCloudDisconnected()
                    val stringOrDefault = f.k(R.string.cloud_disconnected_info)
                    ToastHelper.showInfo(stringOrDefault, false)
                } catch (ignored: Exception) {
                }
            }
            1 -> {
                activity.onDownloadComplete()
                val stringOrDefault = f.k(R.string.download_complete)
                ToastHelper.showInfo(stringOrDefault, false)
            }
            else -> {
                val report = synchronized(RestoreDiagnostics.lock) {
                    val sb = StringBuilder()
                    // Locale.US keeps the timestamp digits and format the same on every device
                    // locale.
                    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    val ts = fmt.format(Date())
                    sb.appendLine("=== Restore Diagnostics Report ===")
                    sb.appendLine("Time: $ts")
                    sb.appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
                    sb.appendLine("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
                    sb.appendLine("===================================")
                    sb.appendLine()
                    val entries = RestoreDiagnostics.entries
                    if (entries.isEmpty()) {
                        sb.appendLine("No diagnostic steps recorded.")
                    } else {
                        // Entries are numbered from 1, so three entries print as "1. …", "2. …"
                        // and "3. …".
                        var i = 0
                        entries.forEach { entry ->
                            sb.appendLine("${i + 1}. $entry")
                            i++
                        }
                    }
                    // The closing rule is appended without a trailing newline, so the report ends
                    // on it.
                    sb.append("\n===================================")
                    sb.toString()
                }
                val dlg = DialogLayer(activity)
                dlg.c0(R.layout.layout_dialog_center)
                dlg.b0()
                dlg.P_3().h = 17
                // The OK button gets DialogActionLambda code 4, which holds the report text. The
                // cancel button gets no extra listener.
                AppUtils.showLayerWithListener(dlg, R.id.btn_ok, DialogActionLambda(activity, 4, report))
                AppUtils.showLayerWithDismissListener(dlg, R.id.btn_cancel, null)
                val config = dlg.P_3()
                config.e = false
                val state = dlg.f()
                state.a = false
                // A BackupCallback with code 1 and the same report is registered for when the
                // layer hides.
                AppUtils.addLayerHideCallback(dlg, BackupCallback(report, 1))
                dlg.O()
            }
        }
    }
}
