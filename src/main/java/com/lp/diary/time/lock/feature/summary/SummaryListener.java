/*
 * Empty interface that declares no methods, so implementers owe nothing.
 */
package com.lp.diary.time.lock.feature.summary;

public interface SummaryListener {
}
