/*
 * Empty final class with no fields, methods or explicit constructor.
 */
package com.lp.diary.time.lock.feature.sync;

public final class SyncPlaceholderC {
}
