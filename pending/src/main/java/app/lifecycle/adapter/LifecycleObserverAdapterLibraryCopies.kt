// LifecycleObserverAdapter's int-tag branches and members that copy library internals or that
// nothing reaches, moved verbatim out of LifecycleObserverAdapter.kt (which fails on these tags
// with an error naming this file). No call site in src/main/java, stubs/ or pending/ reaches them,
// so this file stays out of the build.
//
package app.lifecycle.adapter

import android.os.Handler
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver as B_2
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.d_2
import androidx.lifecycle.f
import androidx.lifecycle.Lifecycle as t_2
import app.lifecycle.start.StartAction
import app.lifecycle.task.TaskDispatcher

// LifecycleObserverAdapter: tag 0, which no call site constructs
private fun LifecycleObserverAdapter.copyTag0(source: LifecycleOwner, event: Event): Any? = when (Kind) {
            0 -> {

                val measurer = extra as Measurer
                if (!measurer.manager.isBusy()) {
                    source.lifecycle.removeObserver(this)
                    val holder = target as JsonlLineReader
                    // only bind once the holder's view is attached
                    if ((holder.itemView as FrameLayout).isAttachedToWindow) {
                        measurer.attachToHolder(holder)
                    }
                }
            }
    else -> null
}

// LifecycleObserverAdapter: tag 3, which no call site constructs
private fun LifecycleObserverAdapter.copyTag3(source: LifecycleOwner, event: Event): Any? = when (Kind) {
            3 -> {
                if (event == Event.ON_START) {
                    (target as t_2).removeObserver(this)
                    (extra as StartAction).perform()
                }
            }
    else -> null
}

// LifecycleObserverAdapter: tag else, which no call site constructs
private fun LifecycleObserverAdapter.copyTagelse(source: LifecycleOwner, event: Event): Any? = when (Kind) {
            else -> {

                val observer = extra as d_2
                // handlers registered for this event, then those for ON_ANY
                val eventMap = observer.a
                val eventHandlers = eventMap[event] as List<*>?

                val wrapped = target as B_2
                d_2.a(eventHandlers, source, event, wrapped)
                val anyHandlers = eventMap[Event.ON_ANY] as List<*>?
                d_2.a(anyHandlers, source, event, wrapped)
            }
}

// Members of LifecycleObserverAdapter moved verbatim; nothing reaches them
private class LifecycleObserverAdapterCopies(var Kind: Int, var target: Any?, var extra: Any?) {
    constructor(wrapped: B_2) : this(4, wrapped, null) {
        Kind = 4
        target = wrapped
        // Reuse the cached callback info for this class, or build it
        val cache = f.c
        val wrappedClass = wrapped.javaClass
        val cached = cache.a[wrappedClass] as d_2?
        extra = cached ?: cache.a(wrappedClass, null)
    }

    constructor(measurer: Measurer, holder: JsonlLineReader) : this(0, holder, measurer) {
        Kind = 0
        extra = measurer
        target = holder
    }

}
