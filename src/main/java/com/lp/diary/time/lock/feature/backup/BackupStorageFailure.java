/*
 * Records the three byte counts involved in a backup storage shortfall: the file size, the bytes
 * needed and the bytes free. SizeLimitedCache builds it from its threshold, the bytes it requested
 * and the space reported available. Equality compares all three fields.
 */
package com.lp.diary.time.lock.feature.backup;

import layout.PreferenceFactory;
import app.util.Helpers;

public final class BackupStorageFailure {
    public final long fileBytes;
    public final long requiredBytes;
    public final long availableBytes;

    /**
     * The parameter name differs from the field name, but the value is stored unchanged as
     * fileBytes.
     */
    public BackupStorageFailure(long fileByteCount, long requiredBytes, long availableBytes) {
        this.fileBytes = fileByteCount;
        this.requiredBytes = requiredBytes;
        this.availableBytes = availableBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackupStorageFailure)) {
            return false;
        }
        BackupStorageFailure other = (BackupStorageFailure) obj;
        if (this.fileBytes != other.fileBytes) {
            return false;
        }
        if (this.requiredBytes != other.requiredBytes) {
            return false;
        }
        return this.availableBytes == other.availableBytes;
    }

    @Override
    public final int hashCode() {
        // Folds fileBytes' hash times 31 together with requiredBytes through Helpers.hashLong,
        // then adds availableBytes' hash. Equal objects therefore get the same hash.
        return Long.hashCode(this.availableBytes) + Helpers.hashLong(Long.hashCode(this.fileBytes) * 31, 31, this.requiredBytes);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BackupStorageFailure(fileBytes=");
        sb.append(this.fileBytes);
        sb.append(", requiredBytes=");
        sb.append(this.requiredBytes);
        sb.append(", availableBytes=");
        return PreferenceFactory.appendLong(sb, this.availableBytes, ")");
    }
}
