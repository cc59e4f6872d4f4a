/*
 * Declares a marker interface with no methods or constants, only a type.
 */
package com.lp.diary.time.lock.feature.backup;

public interface BackupMarker {
}
