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

class LifecycleObserverAdapter : LifecycleEventObserver {

    // Selects which observer behaviour onStateChanged runs
    val Kind: Int
    val target: Any?
    val extra: Any?

    constructor(target: Any?, kind: Int, extra: Any?) {
        Kind = kind
        this.target = target
        this.extra = extra
    }

    constructor(defaultLifecycleObserver: DefaultLifecycleObserver, next: LifecycleEventObserver?) {
        Kind = 2
        target = defaultLifecycleObserver
        extra = next
    }

    constructor(wrapped: B_2) {
        Kind = 4
        target = wrapped
        // Reuse the cached callback info for this class, or build it
        val cache = f.c
        val wrappedClass = wrapped.javaClass
        val cached = cache.a[wrappedClass] as d_2?
        extra = cached ?: cache.a(wrappedClass, null)
    }

    constructor(measurer: Measurer, holder: JsonlLineReader) {
        Kind = 0
        extra = measurer
        target = holder
    }
    // ========== onStateChanged - Dispatch by type ==========
    override fun onStateChanged(source: LifecycleOwner, event: Event) {
        when (Kind) {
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
            1 -> {

                if (event == Event.ON_DESTROY) {
                    (target as Handler).removeCallbacks(extra as TaskDispatcher)
                    source.lifecycle.removeObserver(this)
                }
            }
            2 -> {
                when (event) {
                    Event.ON_CREATE -> (target as DefaultLifecycleObserver).javaClass
                    Event.ON_START -> (target as DefaultLifecycleObserver).onStart(source)
                    Event.ON_RESUME -> (target as DefaultLifecycleObserver).onResume(source)
                    Event.ON_PAUSE -> (target as DefaultLifecycleObserver).javaClass
                    Event.ON_STOP -> (target as DefaultLifecycleObserver).onStop(source)
                    Event.ON_DESTROY -> (target as DefaultLifecycleObserver).onDestroy(source)
                    Event.ON_ANY -> throw IllegalArgumentException("ON_ANY must not been send by anybody")
                }
                // forward to next observer
                val next = extra as LifecycleEventObserver?
                if (next != null) { next.onStateChanged(source, event); }
            }
            3 -> {
                if (event == Event.ON_START) {
                    (target as t_2).removeObserver(this)
                    (extra as StartAction).perform()
                }
            }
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
    }
}
