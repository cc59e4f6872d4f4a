package records

import app.feature.AppBridge
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the template [uuid] for good (the template screen's confirmed delete, chart
 * ActionDispatcher kind 8); run on the IO dispatcher. The second constructor argument is the
 * unused completion the caller passes as null.
 */
class RecordPurgeTask(
    private val uuid: String,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dao = AppBridge.getDatabase().templateDao()
        for (template in dao.getByUuid(uuid)) {
            dao.delete(template)
        }
    }
}
