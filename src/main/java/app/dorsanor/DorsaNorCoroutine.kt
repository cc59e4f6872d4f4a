/*
 * Suspends for one second without blocking the thread, then passes a message with the thread name
 * to a_2.v and calls onFinished.
 */
package app.dorsanor

import app.ad.EditorLambda
import com.tencent.mm.opensdk.modelbiz.a_2

/**
 * 等待固定时长后记录日志并触发回调的协程函数
 * @param onFinished 等待结束后的回调
 */
internal suspend fun playLottieWithDelay(
    onFinished: EditorLambda,
) {
    val durationSeconds = 1.0f
    // 1.0f seconds times 1000 gives 1000 ms.
    val millis = (durationSeconds * 1000).toLong()

    // 第一步：等待指定时长（非阻塞）
    kotlinx.coroutines.delay(timeMillis = millis)


    // If the coroutine is cancelled during delay, this block and onFinished never run.
    run {
        val text =
            "等待" + String.format("%.1f", durationSeconds) + "秒结束，准备展示广告"
        a_2.v(
            Thread.currentThread().name,
            ":",
            text,
            "DorsaNorViewLottie"
        )
        // 第二步：触发回调
        onFinished.invoke()
    }
}
