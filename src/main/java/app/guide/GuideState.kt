package app.guide

import androidx.lifecycle.MutableLiveData

/**
 * Whether the first-use tips may be shown now. The timeline and calendar tabs observe it and, on
 * true, show their tips once.
 */
object GuideState {
    @JvmField
    val tipsLiveData = MutableLiveData<Boolean>()
}
