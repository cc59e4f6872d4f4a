/*
 * Empty class with no members, kept as DiaryPageStyle's static Companion.
 */
package com.lp.diary.time.lock.feature.editor.style;

public final class DiaryPageStyleCompanion {
}
