/*
 * Parcelable preview entry. The adapter shows type 1 as video, and diaryId -1 means it is linked
 * to no diary.
 */
package com.lp.diary.time.lock.feature.preview

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PreviewItem(
    val type: Int,
    val path: String,
    val coverPath: String? = null,
    val diaryId: Int = -1,
) : Parcelable
