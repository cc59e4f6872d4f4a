/*
 * Marks every uuid in the list with status 1 in the sync repository, one call per entry, in list
 * order.
 */
package feature.trash

import app.diary.content.DiarySyncUtils

class ClearLogsTask(private val files: List<String>) {
    suspend fun invoke() {
        for (uuid in files) {
            DiarySyncUtils.repository.markStatus(1, uuid)
        }
    }
}
