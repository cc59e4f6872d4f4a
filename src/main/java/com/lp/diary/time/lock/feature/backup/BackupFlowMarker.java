/*
 * Defines a method-free interface whose sole use is as a type marker.
 */
package com.lp.diary.time.lock.feature.backup;

public interface BackupFlowMarker {
}
