/*
 * Pairs a mood with its draft mapping and a premium-requirement flag.
 */
package com.lp.diary.time.lock.feature.backup

import app.backup.thirdparty.MoodDraftAction
import app.mood.MoodData

data class MoodPickerOption(
    val data: MoodData,
    val mapping: MoodDraftAction,
    val requiresPremium: Boolean,
)
