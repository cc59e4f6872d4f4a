/*
 * A deep risk-analysis check on the handle, run as one of the parallel validation tasks; the
 * result is returned untyped.
 */
package app.china

import com.lp.channel.china.ChinaChannelHandle

// 执行风险分析
internal suspend fun PerformRiskAnalysisTask(
    handle: ChinaChannelHandle,
    token: String
): Any {
    return handle.performRiskAnalysisDeep(token)
}
