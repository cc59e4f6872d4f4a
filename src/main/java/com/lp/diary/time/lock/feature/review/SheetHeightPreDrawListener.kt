package com.lp.diary.time.lock.feature.review

import android.view.View
import android.view.ViewTreeObserver
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Before each draw, lets the review sheet shrink its container to the content (never above
 * [maxHeight]). A draw whose height changed is skipped, so the new height is laid out first.
 */
class SheetHeightPreDrawListener(
    private val container: View,
    private val sheet: DiaryReviewBottomSheet,
    private val behavior: BottomSheetBehavior<*>,
    private val maxHeight: Int,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean = !sheet.adjustSheetHeight(maxHeight, container, behavior)
}
