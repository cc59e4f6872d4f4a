/*
 * Immutable value that bundles a cloud file with its downloaded bytes, parsed records and parsed
 * name. Equality, hashing and the text form are written by hand so the byte array counts by
 * content, not by reference: two candidates holding equal but distinct arrays are equal and hash
 * alike.
 */
package com.lp.diary.time.lock.feature.sync;

import app.cloud.CloudFileItem;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Candidate cloud file with its bytes, parsed records and parsed name.
 */
public final class SyncCandidate {
    public final CloudFileItem file;
    public final byte[] bytes;
    public final java.util.List<com.lp.diary.time.lock.data.cloud.DiarySyncRecord> records;
    public final CloudObjectName name;
    public final boolean hadEmptyIdentity;

    public SyncCandidate(CloudFileItem file, byte[] bytes, java.util.List<com.lp.diary.time.lock.data.cloud.DiarySyncRecord> records, CloudObjectName name, boolean hadEmptyIdentity) {
        this.file = file;
        this.bytes = bytes;
        this.records = records;
        this.name = name;
        this.hadEmptyIdentity = hadEmptyIdentity;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SyncCandidate)) return false;
        SyncCandidate o = (SyncCandidate) other;
        // file, records and name are dereferenced directly, so they must be non-null for equals
        // and hashCode.
        return file.equals(o.file)
                && Arrays.equals(bytes, o.bytes)
                && records.equals(o.records)
                && name.equals(o.name)
                && hadEmptyIdentity == o.hadEmptyIdentity;
    }

    public int hashCode() {
        // This is the usual 31-multiplier chain; with every field hash 0 and hadEmptyIdentity
        // true, the result is Boolean.hashCode(true), which is 1231.
        int result = file.hashCode() * 31;
        result = (Arrays.hashCode(bytes) + result) * 31;
        result = (records.hashCode() + result) * 31;
        result = (name.hashCode() + result) * 31;
        return Boolean.hashCode(hadEmptyIdentity) + result;
    }

    public String toString() {
        // Every byte is printed, so the string grows with the size of the payload.
        String bytesStr = Arrays.toString(bytes);
        return new StringBuilder("Candidate(file=").append(file).append(", bytes=").append(bytesStr)
                .append(", records=").append(records).append(", name=").append(name).append(", hadEmptyIdentity=").append(hadEmptyIdentity).append(")").toString();
    }
}
