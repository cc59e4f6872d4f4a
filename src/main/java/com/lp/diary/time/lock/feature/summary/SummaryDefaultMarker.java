/*
 * Empty implementation of SummaryMarker that adds no fields or methods.
 */
package com.lp.diary.time.lock.feature.summary;

public final class SummaryDefaultMarker implements SummaryMarker {
}
