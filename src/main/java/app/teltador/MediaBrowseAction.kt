/*
 * Runs a media action for a slot position: type 0 opens the album dialog. Any other type first
 * makes sure the shared preference store exists, then starts an import limited to position items.
 * The import either browses folders or selects items, depending on a stored flag.
 */
package app.teltador

import app.common2.PrefsStore
import app.dispatch4.AppUtils
import layout.PreferenceFactory
import dev.mediapicker.kit.PickerAction
import dev.mediapicker.kit.PickerRequest

internal class MediaBrowseAction(
    val host: TeltaDorController,
    val position: Int,
    val type: Int,
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> host.showAlbumDialog(position)
            else -> {
                // Lazily creates the shared preference store on first use.
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.openPreferences(
                        0,
                        context.applicationContext,
                        context.packageName,
                        "_preferences"
                    )
                    // prefs is assigned before instance, so a later call that finds instance
                    // non-null also finds prefs already opened.
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                // An unset BROWSE_MEDIA_FOLDERS reads as false, which gives SELECT.
                val action =
                    if (PrefsStore.getBoolean("BROWSE_MEDIA_FOLDERS", false)) PickerAction.BROWSE_MEDIA
                    else PickerAction.SELECT
                val request = PickerRequest(
                    // The position is the number of slots still free.
                    maxItems = position,
                    action = action
                )
                host.startImport(request)
            }
        }
    }
}
