/*
 * Marks a mood as one to create, wrapping its new draft.
 */
package app.backup.thirdparty

data class MoodDraftCreate(
    val draft: ThirdPartyMoodDraft,
) : MoodDraftAction {
    override fun toString(): String = "Create(draft=$draft)"
}
