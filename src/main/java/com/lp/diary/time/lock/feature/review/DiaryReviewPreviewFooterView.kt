package com.lp.diary.time.lock.feature.review

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The review footer appended below a diary in the editor's preview mode: a frame around one
 * DiaryReviewCardFooterView ([footerView]).
 */
class DiaryReviewPreviewFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    val footerView = DiaryReviewCardFooterView(context)

    init {
        addView(footerView, LayoutParams(-1, -2))
    }
}
