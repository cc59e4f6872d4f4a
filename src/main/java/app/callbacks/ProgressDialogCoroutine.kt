/*
 * Shows the export-busy progress dialog only if activity.progressShowing is still true after a 500
 * ms delay, so an operation that clears the flag within that time never shows one. The value
 * returned by m_2.J is stored in activity.progressDialog, built from the theme's colors, the busy
 * title and a cancel listener that does nothing. An exception while building it leaves
 * progressDialog unchanged.
 */
package app.callbacks

import androidx.work.impl.model.f
import app.common.util.ColorResolver
import app.dialog.CancelListener
import app.theme.ThemeManager
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import kotlinx.coroutines.delay

internal class ProgressDialogCoroutine(private val `$activity`: DiaryPreviewActivity) {
    suspend operator fun invoke(): Unit {
        delay(500L)
        val title = f.k(R.string.em_transfer_export_pdf_busy)
        val msg = "showProgressDialog title:" + title + "  needShowInputMediaProgressDialog:" + `$activity`.progressShowing
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", msg, "DiaryEditorViewModel")
        if (`$activity`.progressShowing) {
            try {
                `$activity`.progressDialog = com.google.android.gms.internal.auth.m_2.J(
                    `$activity`,
                    ThemeManager.getCurrentTheme().isDarkMode(),
                    ColorResolver.getColor(R.color.loading_blur),
                    ThemeManager.getCurrentTheme().getBaseColor(),
                    title,
                    ThemeManager.getCurrentTheme().getTextColor(),
                    CancelListener { },
                )
                return Unit
            } catch (e: Exception) {
            }
        }
        return Unit
    }
}
