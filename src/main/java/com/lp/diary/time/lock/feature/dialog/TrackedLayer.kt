package com.lp.diary.time.lock.feature.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import per.goweii.layer.dialog.DialogLayer

/**
 * Shows [message] in a centred layer over [activity]; a touch outside dismisses it. [onShown] gets
 * the layer once it is on screen.
 */
fun showTrackedLayer(activity: Activity, message: CharSequence, onShown: (DialogLayer) -> Any?) {
    val density = activity.resources.displayMetrics.density
    val pad = (24 * density).toInt()
    val text = TextView(activity).apply {
        this.text = message
        setPadding(pad, pad, pad, pad)
        setBackgroundColor(Color.WHITE)
        setTextColor(Color.BLACK)
    }
    val layer = DialogLayer(activity)
    layer.c0(text).b0()
    layer.P_3().h = Gravity.CENTER
    layer.O()
    onShown(layer)
}
