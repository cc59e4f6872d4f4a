package app.ad

import androidx.lifecycle.MediatorLiveData

/**
 * A MediatorLiveData that a view model owns. The diary editor's view model keeps two: [tag] 0
 * holds the page background the editor shows (contentObserver), [tag] 1 the media being added
 * (mediaObserver). Other owners use it without a tag, as a plain mediator.
 */
open class ViewModelObserver() : MediatorLiveData<Any?>() {
    var owner: Any? = null
        private set
    var tag: Int = -1
        private set

    constructor(owner: Any?, tag: Int) : this() {
        this.owner = owner
        this.tag = tag
    }

    /** The current value. */
    open fun d(): Any? = value
}
