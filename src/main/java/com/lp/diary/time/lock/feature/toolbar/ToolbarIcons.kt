package com.lp.diary.time.lock.feature.toolbar

import android.content.res.ColorStateList
import android.widget.ImageView

/** Shows the drawable [resId] tinted with [color]. */
fun ImageView.setTintedIcon(resId: Int, color: Int) {
    setImageResource(resId)
    imageTintList = ColorStateList.valueOf(color)
}
