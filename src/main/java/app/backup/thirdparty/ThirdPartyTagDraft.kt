/*
 * Names a tag to create, with a random UUID string by default.
 */
package app.backup.thirdparty

import java.util.UUID

data class ThirdPartyTagDraft(
    val name: String,
    val uuid: String = UUID.randomUUID().toString(),
)
