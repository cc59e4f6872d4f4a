package com.lp.diary.time.lock.feature.sync

import android.content.Context
import android.widget.ScrollView

/** The scrolling detail panel of a SyncBar ([bar]), which fills and shows it. */
class SyncScrollView(context: Context, val bar: SyncBar) : ScrollView(context)
