package androidx.work.impl.model

// Library copies moved verbatim out of CommonUtils.kt: nothing in the
// tree calls them. readForeignKeys copies Room's TableInfo reader (its ForeignKeyWithSequence is
// internal to Room); reduce and mapElements copy the Google Tag Manager script interpreter of
// play-services-measurement, which no registry here serves. This file stays in pending.

import android.database.Cursor
import checks.ArgumentChecks
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.f
import com.google.android.gms.internal.measurement.g
import com.google.android.gms.internal.measurement.h_2
import com.google.android.gms.internal.measurement.m_2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.t_2
import script.ScriptScope
import androidx.room.util.TableInfo.ForeignKeyWithSequence as ForeignKeySequence
import java.util.ArrayList

fun readForeignKeys(cursor: Cursor): List<ForeignKeySequence> {
    val idColumnIndex = cursor.getColumnIndex("id")
    val seqColumnIndex = cursor.getColumnIndex("seq")
    val fromColumnIndex = cursor.getColumnIndex("from")
    val toColumnIndex = cursor.getColumnIndex("to")
    return buildList {
        while (cursor.moveToNext()) {
            add(
                ForeignKeySequence(
                    cursor.getInt(idColumnIndex),
                    cursor.getInt(seqColumnIndex),
                    cursor.getString(fromColumnIndex),
                    cursor.getString(toColumnIndex)
                )
            )
        }
    }.sorted()
}

fun reduce(array: d_2, scope: ScriptScope, args: ArrayList<*>, leftToRight: Boolean): n_2? {
    var step = -1
    ArgumentChecks.requireAtLeast("reduce", 1, args)
    ArgumentChecks.requireAtMost(2, "reduce", args)
    val callback = (scope.evaluator as t_2).c(scope, args[0] as n_2)
    if (callback !is h_2) {
        throw IllegalArgumentException("Callback should be a method")
    }
    var accumulator: n_2?
    if (args.size == 2) {
        accumulator = (scope.evaluator as t_2).c(scope, args[1] as n_2)
        if (accumulator is f) {
            throw IllegalArgumentException("Failed to parse initial value")
        }
    } else {
        // Without an initial value an empty array has nothing to start from. With one, the loop
        // condition fails at once and the initial value is returned.
        if (array.o() == 0) {
            throw IllegalStateException("Empty array with no initial value error")
        }
        accumulator = null
    }
    val length = array.o()
    var index = if (leftToRight) 0 else length - 1
    val end = if (leftToRight) length - 1 else 0
    if (leftToRight) {
        step = 1
    }
    // Without an initial value the first visited element starts the accumulation.
    if (accumulator == null) {
        accumulator = array.p(index)
        index += step
    }
    // Multiplying by step checks both directions, e.g. length 3 right to left runs index 2, 1, 0
    // with end 0 and step -1.
    while ((end - index) * step >= 0) {
        // Holes are skipped. The callback receives accumulator, element, index and the array.
        if (array.r(index)) {
            val element = array.p(index)
            accumulator = callback.e(scope, listOf(accumulator, element, g(index.toDouble()), array))
            if (accumulator is f) {
                throw IllegalStateException("Reduce operation failed")
            }
        }
        index += step
    }
    return accumulator
}

fun mapElements(array: d_2, scope: ScriptScope, callback: m_2, stopOn: Boolean?, keepOnly: Boolean?): d_2 {
    val result = d_2()
    val indices = array.n()
    while (indices.hasNext()) {
        val index = indices.next() as Int
        if (!array.r(index)) {
            continue
        }
        val element = array.p(index)
        val outcome = callback.e(scope, listOf(element, g(index.toDouble()), array))
        // The element that triggers the stop is not stored.
        if (outcome.b() == stopOn) {
            break
        }
        if (keepOnly != null && outcome.b() != keepOnly) {
            continue
        }
        // Results keep their source index, so skipped positions stay empty.
        result.q(index, outcome)
    }
    return result
}
