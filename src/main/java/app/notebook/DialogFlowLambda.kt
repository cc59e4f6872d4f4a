package app.notebook

import androidx.appcompat.app.AppCompatActivity
import app.notebook.ui.PaperRenderer
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.R
import app.notebook.ui.ProUpgradeDialog.Offer
import java.util.concurrent.CancellationException

/**
 * Continues with [onRetry] while the number of notebooks stays below the limit, otherwise
 * shows the Pro offer dialog. Any failure shows a storage error dialog that calls [onClose]
 * when it is dismissed.
 */
internal class DialogFlowLambda(
    private val onRetry: () -> Unit,
    private val activity: AppCompatActivity,
    private val onClose: () -> Unit,
) {

    /**
     * With the limit of 1 from checkInitialized, any existing notebook leads to the Pro offer. A
     * null limit skips loading and goes straight to onRetry.
     */
    suspend operator fun invoke() {
        try {
            val notebookId = NotebookUtils.checkInitialized()
            
            if (notebookId != null) {
                val config = NotebookUtils.createRetryConfig()
                val books = config.loadNotebooks()
                if (books.size >= notebookId) {
                    // Limit reached: offer the Pro upgrade instead of continuing.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        val activityContext = activity as android.content.Context
                        PaperRenderer.showProDialog(
                            activity,
                            activityContext.getString(R.string.notebook_upgrade_normal_pdf_export),
                            Offer.NOTEBOOK,
                            isDarkMode(),
                            NotebookDeferredAction(true, activity, 4),
                            onDismiss = onClose
                        )
                    }
                    // This also returns when the activity is finishing or destroyed, so neither
                    // onRetry nor onClose runs in that case.
                    return
                }
            }
            onRetry.invoke()
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: Exception) {
            showStorageError()
        }
    }

    private fun isDarkMode(): Boolean {
        // Any failure in the theme lookup falls back to the light style instead of stopping the
        // dialog.
        return try {
            // The transition manager's theme wins; ThemeManager is used only when it returns null.
            val currentTheme = ThemeTransitionManager.getInstance().getCurrentTheme()
                ?: ThemeManager.getCurrentTheme()
            currentTheme.isDarkMode()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun showStorageError() {
        PaperRenderer.showMessageDialog(
            activity,
            PaperRenderer.getLocalizedString(activity, "storageError"),
            "",
            PaperRenderer.getLocalizedString(activity, "close"),
            isDarkMode(),
            "warning"
        ).setOnDismissListener { onClose.invoke() }
    }
}
