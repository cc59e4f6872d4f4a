/*
 * Bundles small controller actions behind one type code and returns their value. Codes 0, 1 and
 * any unlisted code clear the file and session entries from the controller's preferences. Codes 2
 * and 3 start a photo or video capture import, 4 returns the activity-scoped TeltaDorViewModel, 5
 * returns the recorded-video-export preferences, and 6 shows a help dialog. Every branch except 4
 * and 5 yields Unit.
 */
package app.teltador

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import app.dialog.DialogHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerAction
import dev.mediapicker.kit.PickerRequest

internal class PickerSheetAction(
    val host: TeltaDorController,
    val type: Int,
) : () -> Any {
    override fun invoke(): Any {
        return when (type) {
            0 -> {
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                host.preferences.edit().remove("file").remove("session").apply()
            }
            1 -> {
                host.preferences.edit().remove("file").remove("session").apply()
            }
            2 -> {
                val request = PickerRequest(MediaKind.IMAGE, action = PickerAction.TAKE_PHOTO)
                host.startImport(request)
                Unit
            }
            3 -> {
                val request = PickerRequest(MediaKind.VIDEO, action = PickerAction.RECORD_VIDEO)
                host.startImport(request)
                Unit
            }
            // The provider is scoped to the activity, so repeated calls return the same instance
            // while its ViewModelStore lives.
            4 -> ViewModelProvider(host.activity)[TeltaDorViewModel::class]
            5 -> host.activity.getSharedPreferences("recorded-video-export", Context.MODE_PRIVATE)
            6 -> {
                val activity = host.activity
                DialogHelper.showSimpleDialog(
                    context = activity,
                    body = activity.getString(R.string.recorded_video_export_help_body),
                    onPositive = DialogActionHandler(
                        3
                    ),
                )
                Unit
            }
            else -> {
                host.preferences.edit().remove("file").remove("session").apply()
            }
        }
    }
}
