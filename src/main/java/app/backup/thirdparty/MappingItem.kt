package app.backup.thirdparty

/**
 * Where a source tag of a third-party import goes: an existing tag (TagDraftExisting) or a new
 * one to create (TagDraftCreate).
 */
sealed interface MappingItem
