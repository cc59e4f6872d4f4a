/*
 * Empty interface with no methods, implemented by SummaryDefaultMarker.
 */
package com.lp.diary.time.lock.feature.summary;

public interface SummaryMarker {
}
