/*
 * Routes a cancel click or a ProgressItem to the fragment. pending is set on the first error or
 * completion, so later events are ignored.
 */
package app.progress

import com.lp.common.uimodule.progress.WaitProgressDialogFragment

/**
 * 进度对话框回调
 */
class ProgressDialogCallback(
    private val fragment: WaitProgressDialogFragment,
    private val mode: Int  // 0、1=TextView 点击取消 其他=进度事件
) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        when (mode) {
            0, 1 -> fragment.callback?.doPositive(fragment.observerId)
            else -> onEvent(v as ProgressItem)
        }
    }

    /**
     * 核心事件处理：
     * NaN/无穷大只更新详情文字；负值视为错误；
     * 进度达到 1 或会话结束时回调完成。
     */
    private fun onEvent(item: ProgressItem) {
        val f = fragment
        // Drops events when the fragment is not attached or has already finished, and drops events
        // from other observers.
        if (!f.isAdded || f.pending) return
        if (item.observerId != f.observerId) return

        val rawProgress = item.progress
        if (rawProgress.isNaN() || rawProgress.isInfinite()) {
            // 畸形值不参与进度计算，仅更新详情文字
            f.showDetails(item.detail)
            return
        }
        // clampProgress may return null; the bar is then left alone, but isSessionEnd can still
        // complete.
        val progress = WaitProgressDialogFragment.clampProgress(rawProgress)

        if (rawProgress < 0f) {
            f.pending = true
            // Uses the raw value, so -2.5 reports code -2.
            f.callback?.onError(f, rawProgress.toInt(), item.error)
            return
        }

        f.showDetails(item.detail)
        if (progress != null) {
            f.setProgress(progress)
        }
        val isComplete = (progress != null && progress >= 1f) || item.isSessionEnd
        if (isComplete) {
            f.pending = true
            f.dismissAndDetach()
        }
    }
}
