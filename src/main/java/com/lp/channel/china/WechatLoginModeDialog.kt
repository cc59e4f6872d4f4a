package com.lp.channel.china

import android.app.Activity
import android.app.AlertDialog

/**
 * Lets the user pick how to sign in with WeChat: through the WeChat app or by scanning a QR code.
 * The picked [Mode] goes to [onModeSelected] (WechatLoginModeHandler kind 1).
 */
class WechatLoginModeDialog(
    private val activity: Activity,
    private val onModeSelected: (Any?) -> Unit
) {
    enum class Mode { APP, SCAN }

    fun show() {
        val modes = Mode.values()
        AlertDialog.Builder(activity)
            .setItems(arrayOf("WeChat", "Scan QR code")) { dialog, which ->
                dialog.dismiss()
                onModeSelected(modes[which])
            }
            .show()
    }
}
