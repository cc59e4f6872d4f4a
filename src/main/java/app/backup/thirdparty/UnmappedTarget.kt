package app.backup.thirdparty

/** A source mood the user chose not to import: entries keep no mood for it. */
object UnmappedTarget : MoodDraftAction
