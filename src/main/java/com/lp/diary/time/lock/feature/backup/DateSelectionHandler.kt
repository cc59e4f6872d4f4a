/*
 * Handles picker values: ignored while locked, otherwise converted to a LocalDate in zone and
 * stored as the start (bounded by minDate and the current end) or the end (bounded by the current
 * start and maxDate). This bounding keeps start no later than end, and the date buttons are then
 * redrawn.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.appcompat.widget.AppCompatButton
import app.lifecycle.task.LockUtils
import app.util6.ArchiveUtils
import com.lp.diary.time.lock.feature.dialog.ColorPalette
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref

class DateSelectionHandler(
    private val locked: Ref.BooleanRef,
    private val startSet: Ref.BooleanRef,
    private val startDate: Ref.ObjectRef<LocalDate>,
    private val minDate: LocalDate,
    private val endDate: Ref.ObjectRef<LocalDate>,
    private val maxDate: LocalDate,
    private val zone: ZoneId,
    private val startButton: AppCompatButton,
    private val startHint: String,
    private val endButton: AppCompatButton,
    private val endHint: String,
    private val formatter: DateTimeFormatter,
    private val dialog: ColorPalette,
) : (Long) -> Unit {

    override fun invoke(millis: Long) {
        // Picker changes are dropped while locked.element is true.
        if (locked.element) return
        // startSet selects which endpoint the picked value replaces.
        if (startSet.element) {
            val picked = LockUtils.epochMillisToDate(zone, millis)
            startDate.element = ArchiveUtils.coerceInDate(picked, minDate, endDate.element)
        } else {
            val picked = LockUtils.epochMillisToDate(zone, millis)
            endDate.element = ArchiveUtils.coerceInDate(picked, startDate.element, maxDate)
        }
        LockUtils.updateDateButtons(startButton, startHint, startDate, startSet, endButton, endHint, endDate, formatter, dialog)
    }
}
