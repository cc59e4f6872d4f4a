/*
 * An immutable copy of a TeltaDorSession, made by its snapshot method. Counters are renamed
 * (selectedCount becomes selected, pickerLaunchCount becomes pickerLaunches) and the set and list
 * become lists, so it can be passed around without touching the live session.
 */
package app.teltador

import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.picker.TeltaDorRetry
import dev.mediapicker.kit.PickerSource

data class TeltaDorSessionSnapshot(
    val id: String,
    val startedAtMillis: Long,
    val attempt: Int,
    val operation: String,
    val phase: String,
    val outcome: TeltaDorOutcome,
    val retry: TeltaDorRetry,
    val retryKinds: List<String>,
    val selected: Int,
    val imported: Int,
    val warnings: Int,
    val failures: Int,
    val pickerLaunches: Int,
    val shouldUpload: Boolean,
    val firstReference: String?,
    val lastReference: String?,
    val lastCode: String?,
    val history: List<String>,
    val reason: String?,
    val source: PickerSource?,
    val historyIncomplete: Boolean,
)
