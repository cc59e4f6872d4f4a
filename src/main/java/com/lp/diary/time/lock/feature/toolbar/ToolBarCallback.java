/*
 * Empty marker interface with no methods of its own.
 */
package com.lp.diary.time.lock.feature.toolbar;

public interface ToolBarCallback {
}
