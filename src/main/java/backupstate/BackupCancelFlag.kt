package backupstate

/** Set when the user cancels a running export or backup from its progress dialog. */
object BackupCancelFlag {
    @JvmField
    @Volatile
    var cancelled: Boolean = false
}
