/*
 * Marks a mood as mapped to an existing one, given by uuid and name.
 */
package app.backup.thirdparty

data class MoodDraftExisting(
    val uuid: String,
    val name: String,
) : MoodDraftAction {
    override fun toString(): String = "Existing(uuid=$uuid, name=$name)"
}
