/*
 * FrameLayout subclass that adds nothing beyond the context constructor.
 */
package com.lp.diary.time.lock.feature.panel.background

import android.content.Context
import android.widget.FrameLayout

class BgPanel constructor(context: Context) : FrameLayout(context)
