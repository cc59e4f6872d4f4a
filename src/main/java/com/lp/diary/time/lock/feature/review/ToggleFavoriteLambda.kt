/*
 * Flips a diary's favorite state, marking it favorite when favoriteTime is 0, and returns the
 * favoriteTime re-read after the toggle.
 */
package com.lp.diary.time.lock.feature.review

import app.diary.content.DiarySyncRepository

class ToggleFavoriteLambda(
    val diaryUuid: String,
) {
    suspend operator fun invoke(): Long {
        DiaryCommentStore.findDiary(diaryUuid).let { diary ->
            DiarySyncRepository.getInstance().toggleFavorite(
                diaryUuid = diaryUuid,
                favorite = diary.favoriteTime == 0L,
            )
        }
        return DiaryCommentStore.findDiary(diaryUuid).favoriteTime
    }
}
