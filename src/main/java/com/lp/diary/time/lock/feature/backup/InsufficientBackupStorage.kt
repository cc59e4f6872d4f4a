/*
 * An IOException for low local storage that carries a BackupStorageFailure.
 */
package com.lp.diary.time.lock.feature.backup

import java.io.IOException

class InsufficientBackupStorage(val details: BackupStorageFailure) : IOException("Insufficient local storage")
