/*
 * Exposes a value derived from whichever MutableLiveData is currently plugged in, and falls back
 * to a fixed value when none is set. Swapping sources detaches the old one first, and deliver
 * registers a source through the base class.
 */
package app.callbacks2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.util.CommentLongClickListener
import app.ad.ViewModelObserver
import app.callbacks.CallbackDispatcher
import androidx.arch.core.util.Function as ValueMapper

open class SwitchableLiveData(val fallback: Any?, val transform: ValueMapper<Any?, Any?>) : ViewModelObserver() {
    /**
     * The JVM setter is renamed so it does not clash with setSource below, which takes the same
     * parameter type.
     */
    @set:JvmName("setSourceValue")
    var source: MutableLiveData<Any?>? = null

    /**
     * With no source this returns fallback untransformed; otherwise transform sees the source's
     * current value, which may be null before it has emitted.
     */
    override fun d(): Any? {
        val src: LiveData<Any?> = this.source ?: return fallback
        return transform.apply(src.value)
    }

    override fun <S> addSource(source: LiveData<S>, observer: Observer<in S>) {
        throw NullPointerException()
    }

    fun setSource(liveDataSource: MutableLiveData<Any?>) {
        val prevSource = this.source
        if (prevSource != null) {
            // The old source is detached while its reference is still held, since the assignment
            // below overwrites it.
            removeSource(prevSource)
        }
        this.source = liveDataSource
        com.bumptech.glide.c_2.C(CommentLongClickListener(this, 11, liveDataSource))
    }

    private fun superAddSource(source: LiveData<Any?>, observer: Observer<Any?>) {
        super.addSource(source, observer)
    }

    companion object {
        // Registers the source through the base class, since the public override is blocked
        @JvmStatic
        fun deliver(liveData: SwitchableLiveData, source: MutableLiveData<Any?>) {
            // Each emitted value flows through ObserverAdapter kind 0 into this
            // CallbackDispatcher, which was built with kind 3 and this object.
            val dispatcher = CallbackDispatcher(3, liveData)
            liveData.superAddSource(source, ObserverAdapter(0, dispatcher))
        }
    }
}
