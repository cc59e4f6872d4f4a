package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.DeviceLocationProvider

/**
 * The location picker's permission-request outcome, built as
 * LocationPermissionResultHandler(requestId, kind, panel) and handed the provider's failure (null when permission is held). Kind 4 (startLocating
 * on the permission screen): a result of a newer request or of a closed dialog is dropped;
 * otherwise the spinner goes, a granted permission switches automatic location on and returns to
 * the screen before, and a failure stays on the permission screen, which then shows it.
 */
class LocationPermissionResultHandler(
    private val requestToken: Int,
    private val kind: Int,
    private val target: Any?,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            4 -> {
                val failure = p1 as DeviceLocationProvider.Failure?
                val panel = target as LocationPickerPanel
                if (requestToken != panel.requestId || !panel.dialog.isShowing || panel.mode != DiaryScreen.PERMISSION) {
                    return Unit
                }
                panel.requestingPermission = false
                panel.failure = failure
                if (failure == null) {
                    panel.setAutoLocation(true)
                    panel.goBack()
                } else {
                    panel.renderContent()
                }
            }
            else -> error("LocationPermissionResultHandler: kind $kind is built nowhere in the location picker")
        }
        return Unit
    }
}
