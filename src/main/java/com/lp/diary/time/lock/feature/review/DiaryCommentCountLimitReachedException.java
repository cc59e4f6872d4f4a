/*
 * Unchecked marker for hitting the comment count limit, with no message or fields. As an
 * IllegalStateException subtype it can be caught on its own or with other state errors.
 */
package com.lp.diary.time.lock.feature.review;

public final class DiaryCommentCountLimitReachedException extends IllegalStateException {
}
