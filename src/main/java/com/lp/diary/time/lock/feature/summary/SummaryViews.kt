/*
 * Pairs a context with the looping recycler views passed to PhotoListLoader.
 */
package com.lp.diary.time.lock.feature.summary

import android.content.Context

class SummaryViews(
    val context: Context,
    val recyclerViewList: List<LoopingRecyclerView>
)
