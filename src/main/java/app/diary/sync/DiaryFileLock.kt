package app.diary.sync

/** The shared lock that serializes exports of a diary's files (NotebookDeferredAction holds it while exporting). */
object DiaryFileLock
