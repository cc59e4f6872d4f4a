/*
 * Describes a mood to create, with a random UUID string by default.
 */
package app.backup.thirdparty

import java.util.UUID

data class ThirdPartyMoodDraft(
    val name: String,
    val score: Float,
    val coreFileName: String,
    val moodColor: String,
    val uuid: String = UUID.randomUUID().toString(),
)
