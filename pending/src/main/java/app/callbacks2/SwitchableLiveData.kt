package app.callbacks2

import androidx.lifecycle.K_2
import androidx.lifecycle.N_2
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.util.TaskRunnable2
import app.ad.ViewModelObserver
import app.callbacks.CallbackDispatcher
import app.collections.SourceMap
import app.functions.ValueMapper

open class SwitchableLiveData(val fallback: Any?, val transform: ValueMapper) : ViewModelObserver() {
    var source: MutableLiveData<Any?>? = null

    /**
     * With no source the fallback is returned untransformed. Otherwise the source's current value
     * goes through transform.
     */
    override fun d(): Any? {
        val src: K_2<Any?> = this.source ?: return fallback
        return transform.apply(src.d())
    }

    override fun addSource(source: K_2<Any?>, observer: Observer<Any?>) {
        throw NullPointerException()
    }

    fun setSource(liveDataSource: MutableLiveData<Any?>) {
        // Drops the previous source's entry from sources before replacing it.
        val prevSource = this.source
        if (prevSource != null) {
            val removed = (sources as SourceMap).remove(prevSource) as N_2<Any?>?
            if (removed != null) {
                removed.a.j(removed)
            }
        }
        // Assigned before the task is scheduled, so d() already reads the new source.
        this.source = liveDataSource
        com.bumptech.glide.c_2.C(TaskRunnable2(this, 11, liveDataSource))
    }

    /**
     * Lets the companion reach the base addSource, which the public override blocks.
     */
    private fun superAddSource(source: K_2<Any?>, observer: Observer<Any?>) {
        super.addSource(source, observer)
    }

    companion object {
        // Registers the source through the base class, since the public override is blocked
        @JvmStatic
        fun attachSource(liveData: SwitchableLiveData, source: MutableLiveData<Any?>) {
            val dispatcher = CallbackDispatcher(3, liveData)
            liveData.superAddSource(source, ObserverAdapter(0, dispatcher))
        }
    }
}
