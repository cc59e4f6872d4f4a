/*
 * An empty FrameLayout that adds no views or behavior of its own.
 */
package com.lp.diary.time.lock.feature.panel.sticker

import android.content.Context
import android.widget.FrameLayout

class StickerPanel(context: Context) : FrameLayout(context) {

}
