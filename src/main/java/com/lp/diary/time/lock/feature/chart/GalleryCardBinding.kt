package com.lp.diary.time.lock.feature.chart

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lp.common.core.reddot.RedDotView

/** The views of res/layout/gallery_card.xml that GalleryCardView binds and ChartFragment themes. */
class GalleryCardBinding(
    val root: ConstraintLayout,
    val redDot: RedDotView,
    val iconView: ImageView,
    val frame1: FrameLayout,
    val frame2: FrameLayout,
    val frame3: FrameLayout,
    val titleView: TextView,
    val descView: TextView,
)
