/*
 * Checked exception with no message, cause or fields, so callers can tell it apart only by its
 * type.
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

public final class ThirdPartyContentTooLongException extends Exception {
}
