package app.backup.thirdparty

/**
 * Where a source mood of a third-party import goes: an existing mood (MoodDraftExisting), a new
 * one to create (MoodDraftCreate), or nowhere.
 */
sealed interface MoodDraftAction
