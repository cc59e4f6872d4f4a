/*
 * Helpers for diary sync: comparing diary bodies field by field, parsing underscore-joined id
 * lists, and building sync metadata from a Diary row, with its id fields parsed into lists.
 */
package app.diary.content

import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import com.lp.diary.time.lock.data.draft.DraftBean
import com.lp.diary.time.lock.database.table.Diary

object DiarySyncUtils {
    /**
     * The cast throws when dao holds some other type.
     */
    val repository: DiarySyncRepository get() = DiarySyncRepository.dao as DiarySyncRepository

    /**
     * Only body and text formatting fields count; time, status, metadata and comment fields are
     * ignored.
     */
    fun hasSameBody(a: DraftBean, b: DraftBean): Boolean {
        return a.title == b.title &&
            a.smallContent == b.smallContent &&
            a.richContent == b.richContent &&
            a.globalTextSize == b.globalTextSize &&
            a.globalTextColor == b.globalTextColor &&
            a.globalLineSpaceScale == b.globalLineSpaceScale &&
            a.globalTextSpaceScale == b.globalTextSpaceScale &&
            a.globalAlignGravity == b.globalAlignGravity &&
            a.picNames == b.picNames &&
            a.bgId == b.bgId &&
            a.textNum == b.textNum
    }

    /**
     * Example: "a__b_a_" gives ["a", "b"]; an empty string gives an empty list, and
     * first-occurrence order is kept.
     */
    fun splitIds(value: String): List<String> = value.split('_')
        .filterNot(String::isBlank)
        .distinct()

    /**
     * Arguments are positional, so their order must match the DiarySyncMetadata constructor.
     */
    fun toSyncMetadata(diary: Diary): DiarySyncMetadata = DiarySyncMetadata(
        diary.metaUpdateTime,
        diary.status,
        diary.showTime,
        splitIds(diary.weatherIds),
        splitIds(diary.moodIds),
        splitIds(diary.labIds),
        splitIds(diary.noteBookIds),
        splitIds(diary.placeIds),
        diary.pinTime,
        diary.favoriteTime,
        diary.commentsRef,
    )
}
