/*
 * An empty interface with no members, serving only as a type for implementers to share.
 */
package com.lp.diary.time.lock.feature.panel.background;

public interface PanelItem {
}
