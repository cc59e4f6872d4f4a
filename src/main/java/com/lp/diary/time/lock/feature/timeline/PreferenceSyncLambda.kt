/*
 * One function object with behaviours chosen by caseId. Cases 0 and 1 decide whether a date header
 * goes between two neighbouring DiaryItems, and any other id merges entries from a PrefsHolder
 * into a DataStore Preferences snapshot. invoke never suspends, so the continuation goes unused.
 */
package com.lp.diary.time.lock.feature.timeline

import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.diary.timeline.DateHeaderItem
import app.diary.timeline.DiaryItem
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.storage.PrefsHolder
import kotlin.coroutines.Continuation

class PreferenceSyncLambda (private val caseId: Int,) : (Any?, Any?, Continuation<Any?>) -> Any? {

    /**
     * The same step called from Kotlin, e.g. as PagingData.insertSeparators' generator: invoke never
     * suspends, so its result is this call's result.
     */
    suspend fun separate(a: Any?, b: Any?): Any? =
        kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn { continuation ->
            @Suppress("UNCHECKED_CAST")
            invoke(a, b, continuation as Continuation<Any?>)
        }

    override fun invoke(a: Any?, b: Any?, continuation: Continuation<Any?>): Any? {
        when (caseId) {
            0 ->{
                // A header is emitted when the date group changes between neighbouring items
                val before = a as DiaryItem?
                val after = b as DiaryItem?
                if (before == null) {
                    if (after != null) {
                        // before is null at the start of the list, so the first item always gets a
                        // header.
                        return DateHeaderItem(after.dateInfo)
                    }
                } else if (after != null) {
                    val beforeDate = before.dateInfo
                    val afterDate = after.dateInfo
                    // Only year and month are compared, so different days of one month share a
                    // header. Example: month 3 then month 4 of one year gives a header with
                    // after's date, and month 4 twice gives null. The same month in different
                    // years also gives a header.
                    if (beforeDate.year != afterDate.year || beforeDate.month != afterDate.month) {
                        return DateHeaderItem(afterDate)
                    }
                }
                // Reached when after is null at the end of the list, or when the months match.
                return null
            }
            // Same rule and results as case 0.
            1 ->{
                val before = a as DiaryItem?
                val after = b as DiaryItem?
                if (before == null) {
                    if (after != null) {
                        return DateHeaderItem(after.dateInfo)
                    }
                } else if (after != null) {
                    val beforeDate = before.dateInfo
                    val afterDate = after.dateInfo
                    if (beforeDate.year != afterDate.year || beforeDate.month != afterDate.month) {
                        return DateHeaderItem(afterDate)
                    }
                }
                return null
            }
            else ->{
                // Copies shared preference entries that are not yet stored into a new frozen copy
                val prefsHolder = a as PrefsHolder
                val current = b as Preferences
                // Keys already in the DataStore; their values are never overwritten.
                val existingKeys = current.asMap().keys.map { it.name }
                val all = prefsHolder.prefs.all
                val matching = LinkedHashMap<String, Any?>()
                for ((key, value) in all) {
                    val keys = prefsHolder.keys
                    // A null key list takes every entry; otherwise only the listed keys are
                    // copied.
                    if (keys == null || keys.contains(key)) {
                        matching[key] = value
                    }
                }
                // Sets are copied with toSet, so the stored set is separate from the one in the
                // source map.
                val copied = matching.mapValues { (_, value) ->
                    if (value is Set<*>) value.toSet() else value
                }
                // Example: if current holds a and the source holds a and b, only b is written.
                val missing = copied.filterKeys { !existingKeys.contains(it) }
                val updated = current.toMutablePreferences()
                for ((key, value) in missing) {
                    // Values of other types, such as null or Double, match no branch and are
                    // skipped.
                    when (value) {
                        is Boolean -> updated.set(booleanPreferencesKey(key), value)
                        is Float -> updated.set(floatPreferencesKey(key), value)
                        is Int -> updated.set(intPreferencesKey(key), value)
                        is Long -> updated.set(longPreferencesKey(key), value)
                        is String -> updated.set(stringPreferencesKey(key), value)
                        is Set<*> -> {
                            // The cast is unchecked, so the set's elements are not verified to be
                            // strings here.
                            @Suppress("UNCHECKED_CAST")
                            updated.set(stringSetPreferencesKey(key), value as Set<String>)
                        }
                    }
                }
                // Returns a read-only snapshot of the merged entries.
                return updated.toPreferences()
            }

        }
    }
}
