/*
 * An empty interface with no members, serving only as a shared type.
 */
package com.lp.diary.time.lock.feature.panel.background;

public interface BackgroundMarker {
}
