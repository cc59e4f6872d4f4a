/*
 * Preview launch state carrying the Throwable that made the launch fail.
 */
package com.lp.diary.time.lock.feature.backup

data class Failed(
    val error: Throwable
) : PreviewLaunchUiState
