package com.lp.diary.time.lock.feature.review

/** The comment composer's latest window insets, in px, as its ImeController last reported them. */
class InsetsHolder {
    var statusBarTop = 0
    var navigationBarBottom = 0
    var imeBottom = 0
    var imeAnimating = false
}
