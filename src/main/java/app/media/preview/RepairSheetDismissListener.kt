/*
 * Handles an action on a repair sheet by dismissing the sheet passed in and resuming the waiting
 * repair flow. Kind 0 resumes with USE_REMAINING_STILLS, and any other kind resumes with no
 * action.
 */
package app.media.preview

import android.app.Dialog
import androidx.activity.ComponentDialog
import com.lp.diary.time.lock.feature.live.LiveMotionRepairSheet
import kotlinx.coroutines.CancellableContinuation

class RepairSheetDismissListener(
    val continuation: CancellableContinuation<Any?>,
    val dialog: ComponentDialog,
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any {
        when (kind) {
            0 -> {
                val sheet = p0 as Dialog
                sheet.dismiss()
                // The sheet is dismissed before the repair flow resumes.
                LiveRepairDialogs.resumeRepair(
                    continuation,
                    dialog,
                    LiveMotionRepairSheet.Action.USE_REMAINING_STILLS
                )
                return Unit
            }

            else -> {
                val sheet = p0 as Dialog
                sheet.dismiss()
                LiveRepairDialogs.resumeRepair(continuation, dialog, null)
                return Unit
            }
        }
    }
}
