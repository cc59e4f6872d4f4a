/*
 * Empty class with no members, kept as DiaryDateStyle's static Companion.
 */
package com.lp.diary.time.lock.feature.editor.style;

public final class DiaryDateStyleCompanion {
}
