package com.lp.diary.time.lock.feature.location

import android.app.Activity

/** Whether the activity can still show results: it is neither finishing nor destroyed. */
fun Activity.active(): Boolean = !isFinishing && !isDestroyed
