/*
 * Runs the wrapped handler only when more than debounceIntervalMillis has passed since the last
 * handled click, dropping clicks in between.
 */
package app.click

import android.view.View

/**
 * 点击事件防抖处理器
 * @param debounceIntervalMillis 防抖时间间隔（毫秒）
 * @param handler 实际的点击事件处理器
 */
class ClickDebouncer(
    val debounceIntervalMillis: Long,
    val handler: (View) -> Unit
) : View.OnClickListener {
    var lastClickTime = 0L

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // The check is strict: with an interval of 500, a click handled at 1000 blocks one at
        // 1500.
        if (currentTime - lastClickTime > debounceIntervalMillis) {
            lastClickTime = currentTime
            // 防抖时间内，仅执行第一次点击事件
            handler.invoke(v)
        }
    }
}
