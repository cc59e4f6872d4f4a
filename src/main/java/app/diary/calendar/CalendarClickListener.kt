package app.diary.calendar

import androidx.appcompat.app.AppCompatActivity
import app.databinding.HomeBinding
import app.notebook.ui.ActionDispatcher as SyncBarDoneAction
import app.progress.ProgressItem
import app.teltador.DispatchingAction
import com.lp.diary.time.lock.feature.chart.ActionDispatcher as SyncErrorListAction
import com.lp.diary.time.lock.feature.sync.SyncErrorInfoListException
import com.lp.diary.time.lock.feature.home.BackupReminderDisplay
import com.lp.diary.time.lock.feature.home.HomeViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Home-screen observers built by ActionTask, one branch per tag.
 * 8: (activity, viewModel, binding, scope) - a finished backup re-evaluates the backup reminder bar.
 * 9: (viewModel, activity, binding, activityRef) - a sync progress event is shown in the sync bar.
 */
class CalendarClickListener(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        when (kind) {
            8 -> {
                val activity = first as AppCompatActivity
                val viewModel = second as HomeViewModel
                val binding = third as HomeBinding
                val scope = fourth as CoroutineScope
                // The event itself (a BackupCompletedEvent) only triggers the re-check; the
                // reminder shows or goes away according to the fresh unbacked count.
                scope.launch { BackupReminderDisplay(viewModel, activity, binding).show() }
            }
            9 -> {
                val item = value as ProgressItem? ?: return Unit
                val viewModel = first as HomeViewModel
                val activity = second as AppCompatActivity
                val binding = third as HomeBinding
                val activityRef = fourth as Ref.ObjectRef<AppCompatActivity?>
                val bar = viewModel.getSyncBar(activity, binding)
                // Mid-pass events only carry the error mark; the pass's result comes with its end.
                if (item.progress < 0f || (item.hasError && item.isSessionEnd)) {
                    // A negative progress is the error code (-900, -500, -700, ...). Listed
                    // failures: the bar's button opens SyncErrorHelpActivity with them (kind 18).
                    val listed = item.error as? SyncErrorInfoListException
                    val openList = listed?.let { DispatchingAction(activity, 13, { SyncErrorListAction(it, 18, activity).invoke(null) }) }
                    bar.showError(item.progress.toInt(), item.error, viewModel.handler, openList)
                } else {
                    // Reaching 1 shows the completion view and schedules the bar's removal.
                    bar.updateProgress(
                        item.progress,
                        false,
                        item.detail,
                        item.eventTime,
                        { SyncBarDoneAction(10, viewModel, activity, bar).invoke(); Unit }
                    )
                }
                HomeViewModel.showSyncTips(activityRef, activity, binding, bar)
            }
            else -> throw IllegalArgumentException("CalendarClickListener: unknown kind $kind")
        }
        return Unit
    }
}
