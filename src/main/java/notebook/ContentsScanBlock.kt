package notebook

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext

/// Suspend block that scans [input] with the repository's content limits.
internal fun contentsScanBlock(
    input: DiaryRecord,
    owner: ReadingNoticeRepository,
): suspend CoroutineScope.() -> Any? = {
    val context = currentCoroutineContext()
    ContentScanner.scanContent(input, owner.config.limits, UnitCallback(0, context))
}
