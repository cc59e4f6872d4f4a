package app.verification

/** Which cloud sync features cloudSyncValidation found unlocked; a storage limit of -1 means unlimited. */
data class ActionHolder(
    val basicSync: Boolean,
    val unlimitedStorage: Boolean,
    val autoBackup: Boolean,
    val crossDeviceSync: Boolean,
    val maxBackups: Int,
    val storageLimit: Int,
    val isPremium: Boolean
)
