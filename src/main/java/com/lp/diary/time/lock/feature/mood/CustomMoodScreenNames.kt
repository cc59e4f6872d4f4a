package com.lp.diary.time.lock.feature.mood

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PageStateBinding
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.view.CommonCloseTopBar

// Names the custom mood screen uses for the views of its PageStateBinding (layout 1, filled in
// CustomMoodCreateActivity.onCreate in the order of that constructor's parameters).

/** The root LinearLayout (passed as the first and the ninth view). */
internal val PageStateBinding.rootLayout: LinearLayout get() = container as LinearLayout
internal val PageStateBinding.previewCard: MaterialCardView get() = rootView as MaterialCardView
internal val PageStateBinding.nameCard: MaterialCardView get() = secondaryContainer as MaterialCardView
internal val PageStateBinding.ivPreviewFace: ImageView get() = imageC
internal val PageStateBinding.ivPreviewIcon: ImageView get() = viewD as ImageView
internal val PageStateBinding.scoreLayout: LinearLayout get() = viewL as LinearLayout
internal val PageStateBinding.moodScoreSelector: MoodScoreSelector get() = viewM as MoodScoreSelector
internal val PageStateBinding.rvColors: RecyclerView get() = groupO as RecyclerView
internal val PageStateBinding.rvIcons: RecyclerView get() = viewP as RecyclerView
internal val PageStateBinding.topBar: CommonCloseTopBar get() = viewQ as CommonCloseTopBar
internal val PageStateBinding.countText: TextView get() = textE
internal val PageStateBinding.scoreTitle: TextView get() = textF
internal val PageStateBinding.iconTitle: TextView get() = textG
internal val PageStateBinding.colorTitle: TextView get() = textH
