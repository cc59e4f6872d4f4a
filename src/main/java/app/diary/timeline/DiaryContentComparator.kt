/*
 * Decides whether two Diary records would show the same content, with flags that let callers leave
 * favorite or comment changes out when working out partial updates.
 */
package app.diary.timeline

import com.lp.diary.time.lock.database.table.Diary

object DiaryContentComparator {

    /**
     * checkFavorite adds favoriteTime to the check, and checkComments adds commentsJson and
     * metaUpdateTime; every other listed field always counts. With both flags false, a change only
     * to favorites or comments still counts as equal.
     */
    fun isSameContent(
        oldDiary: Diary,
        newDiary: Diary,
        checkFavorite: Boolean,
        checkComments: Boolean
    ): Boolean {
        if (oldDiary.showTime != newDiary.showTime) return false
        if (oldDiary.pinTime != newDiary.pinTime) return false
        if (checkFavorite && oldDiary.favoriteTime != newDiary.favoriteTime) return false
        if (checkComments) {
            if (oldDiary.commentsJson != newDiary.commentsJson) return false
            if (oldDiary.metaUpdateTime != newDiary.metaUpdateTime) return false
        }
        return oldDiary.smallContent == newDiary.smallContent &&
               oldDiary.moodIds == newDiary.moodIds &&
               oldDiary.draftContent == newDiary.draftContent &&
               oldDiary.picNames == newDiary.picNames &&
               oldDiary.title == newDiary.title
    }
}
