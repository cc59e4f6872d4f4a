/*
 * Empty class with no fields or methods, holding no state.
 */
package com.lp.diary.time.lock.feature.dialog;

public final class DialogCompanion {
}
