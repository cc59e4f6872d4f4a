/*
 * Pairs a flag for showing a backup reminder with the count of entries that have not been backed
 * up. Equality, hashing and toString all use both fields.
 */
package com.lp.diary.time.lock.feature.backup;

public final class BackupReminderResult {
    public final boolean shouldShow;

    public final int unbackedCount;

    public BackupReminderResult(boolean shouldShow, int unbackedCount) {
        this.shouldShow = shouldShow;
        this.unbackedCount = unbackedCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackupReminderResult)) {
            return false;
        }
        BackupReminderResult backupReminderResult = (BackupReminderResult) obj;
        if (this.shouldShow != backupReminderResult.shouldShow) {
            return false;
        }
        return this.unbackedCount == backupReminderResult.unbackedCount;
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the flag's hash plus the count's hash. For example, true with count 5
        // gives 1231 * 31 + 5 = 38166, so equal results always hash alike.
        return Integer.hashCode(this.unbackedCount) + (Boolean.hashCode(this.shouldShow) * 31);
    }

    @Override
    public final String toString() {
        return "BackupReminderResult(shouldShow=" + this.shouldShow + ", unbackedCount=" + this.unbackedCount + ")";
    }
}
