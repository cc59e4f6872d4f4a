/*
 * Reconfigures a shared DateTimePicker when the user chooses which endpoint of a date range to
 * edit. It records the flag in the Ref cells, clamps the picker to the whole allowed window,
 * narrows one side using the other stored date, and sets the default to noon of a stored date.
 * Finally it relabels the confirm button and redraws both date buttons through LockUtils.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.appcompat.widget.AppCompatButton
import app.lifecycle.task.LockUtils
import com.google.android.material.button.MaterialButton
import com.loper7.date_time_picker.DateTimePicker
import com.lp.diary.time.lock.feature.dialog.ColorPalette
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref

class DateRangeUpdater(
    private val startChanged: Ref.BooleanRef,
    private val endChanged: Ref.BooleanRef,
    private val minDate: LocalDate,
    private val maxDate: LocalDate,
    private val picker: DateTimePicker,
    private val startDateRef: Ref.ObjectRef<LocalDate>,
    private val endDateRef: Ref.ObjectRef<LocalDate>,
    private val zone: ZoneId,
    private val confirmButton: MaterialButton,
    private val startLabel: String,
    private val endLabel: String,
    private val startButton: AppCompatButton,
    private val startHint: String,
    private val endButton: AppCompatButton,
    private val endHint: String,
    private val formatter: DateTimeFormatter,
    private val dialog: ColorPalette,
) : (Boolean) -> Unit {

    override fun invoke(changingStart: Boolean) {
        startChanged.element = changingStart
        // endChanged is true only while the bounds and default below are being rewritten; it is
        // cleared once they are set.
        endChanged.element = true

        // If local midnight of minDate is exactly epoch 0, the picker gets 1 instead.
        val pickerMin = minDate.atStartOfDay(zone).toInstant().toEpochMilli().takeIf { it != 0L } ?: 1L
        // Start of the day after maxDate minus 1 ms gives the last millisecond of maxDate, e.g.
        // 23:59:59.999.
        val exclusiveMax = maxDate.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1L

        picker.setMinMillisecond(pickerMin)
        picker.setMaxMillisecond(exclusiveMax)

        // True caps the upper bound at the end of the startDateRef day and defaults to endDateRef;
        // false raises the lower bound to the start of the endDateRef day and defaults to
        // startDateRef.
        val defaultMillis = if (changingStart) {
            // upper bound is the last millisecond of the day held in startDateRef
            picker.setMaxMillisecond(startDateRef.element.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1L)
            endDateRef.element
        } else {
            picker.setMinMillisecond(endDateRef.element.atStartOfDay(zone).toInstant().toEpochMilli().takeIf { it != 0L } ?: 1L)
            startDateRef.element
        }.atTime(12, 0).atZone(zone).toInstant().toEpochMilli()
        picker.setDefaultMillisecond(defaultMillis)

        endChanged.element = false
        val confirmText = if (changingStart) startLabel else endLabel
        confirmButton.text = confirmText

        LockUtils.updateDateButtons(startButton, startHint, endDateRef, startChanged, endButton, endHint, startDateRef, formatter, dialog)
    }
}
