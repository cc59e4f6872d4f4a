package com.lp.diary.time.lock.feature.list

/** The purchase plan cards of CommonBtnPannel, in the order big, normal, small. */
enum class PlanSize {
    BIG,
    NORMAL,
    SMALL
}
