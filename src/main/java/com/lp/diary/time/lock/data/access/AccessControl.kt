/*
 * Immutable user access record; controlId and userId must be given, others default.
 */
package com.lp.diary.time.lock.data.access

data class AccessControl(
    val controlId: String,
    val userId: String,
    val accessLevel: String = "BASIC",
    val permissions: List<String> = emptyList(),
    val accessExpiry: Long = 0L
)
