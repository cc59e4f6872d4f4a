package sdk

import android.content.Context

/**
 * The payment SDK's background statistics work. Kind 3 stores the record of [sdkContext] for
 * [key] under [code].
 */
class StashTask(
    private val context: Context,
    private val sdkContext: SdkContext,
    private val key: String?,
    private val code: String?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> try {
                StatisticsStore.saveStatistic(context, sdkContext.statistics.parseOrderQuery(key), code)
            } catch (th: Throwable) {
                com.google.android.gms.internal.auth.h_2.i(th)
            }
            else -> throw IllegalStateException("unknown stash kind $kind")
        }
    }
}
