/*
 * Bundles a record with its Diary, media to copy, unavailable-image count and warnings.
 */
package app.backup.thirdparty

import com.lp.diary.time.lock.database.table.Diary

data class PreparedDiary(
    val record: ThirdPartyImportRecord,
    val diary: Diary,
    val media: ArrayList<PreparedMedia>,
    val unavailableImageCount: Int,
    val warnings: List<ThirdPartyImportWarning>
)
