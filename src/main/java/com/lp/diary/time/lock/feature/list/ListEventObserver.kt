package com.lp.diary.time.lock.feature.list

import androidx.lifecycle.Observer
import app.guide.GuideState

/**
 * An observer told apart by [kind]. Its one caller (TimelineFragment, kind 3) observes
 * DiaryState.errorLiveData, which carries a Boolean: true when TipsCheckLambda finds a new user
 * (guide tips may show), false when the bottom bar's write button is tapped. It captures nothing,
 * so it forwards that value to GuideState.tipsLiveData, which the timeline and calendar tabs
 * observe to show their first-use tips once.
 */
class ListEventObserver(val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            3 -> if (value is Boolean) GuideState.tipsLiveData.value = value
        }
    }
}
