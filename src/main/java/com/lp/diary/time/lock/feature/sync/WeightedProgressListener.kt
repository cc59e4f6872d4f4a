/*
 * Maps a sub-task's progress into its weighted share of an overall run for a delegate listener.
 * Each callback does nothing when disabled. Otherwise it adjusts progress through
 * monotonicProgress against the shared smoothed value, stores that value back, and forwards base
 * plus weight times it, with diary progress built from context, start and end.
 */
package com.lp.diary.time.lock.feature.sync

import kotlin.jvm.internal.Ref
import app.progress2.ProgressDetail
import app.progress2.ProgressListener

fun weightedProgressListener(
	enabled: Boolean,
	smoothedProgress: Ref.FloatRef,
	weight: Float,
	baseProgress: Ref.FloatRef,
	delegate: ProgressListener,
	context: DiaryDiffData,
	start: Int,
	end: Int,
): ProgressListener {
	return object : ProgressListener {
		override fun onProgressDetail(progress: Float, progressDetail: ProgressDetail?) {
			if (!enabled) return

			val clamped = CloudSyncOperator.monotonicProgress(progress, smoothedProgress.element).also {
				smoothedProgress.element = it
			}
			val stepProgress = weight * clamped
			// Example: base 0.9, weight 0.25 and adjusted 0.8 give 1.1, which is sent as 1.
			val weighted = baseProgress.element + stepProgress
			delegate.onProgressDetail(
				if (weighted > 1f) 1f else weighted,
				CloudSyncOperator.buildDiaryProgress(context, start, end, progressDetail),
			)
		}

		override fun onProgress(progress: Float) {
			if (!enabled) return

			val clamped = CloudSyncOperator.monotonicProgress(progress, smoothedProgress.element).also {
				smoothedProgress.element = it
			}
			val stepProgress = weight * clamped
			val weighted = baseProgress.element + stepProgress
			// Plain progress also goes out as onProgressDetail, with null detail.
			delegate.onProgressDetail(
				if (weighted > 1f) 1f else weighted,
				CloudSyncOperator.buildDiaryProgress(context, start, end, null),
			)
		}
	}
}
