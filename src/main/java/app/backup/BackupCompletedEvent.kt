/*
 * Immutable event value holding a backup's completion time and its type label.
 */
package app.backup

data class BackupCompletedEvent(val backupTime: Long, val backupType: String)
