/*
 * Holds a parsed value plus its candidate files; hasCandidates is true when any exist.
 */
package com.lp.diary.time.lock.feature.sync

internal data class Snapshot(
    val value: Any?,
    val candidates: ArrayList<Candidate>
) {
    fun hasCandidates() = candidates.isNotEmpty()
}
