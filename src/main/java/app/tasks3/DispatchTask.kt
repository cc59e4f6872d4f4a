/*
 * Runnable that, built from a LifecycleRegistry and an event, delivers that event to the registry
 * on its first run and ignores later runs. The constructor stores the registry and the event in
 * first and second and sets kind to 2. run switches on kind and casts first and second back to the
 * types that kind implies. Kinds 0 and 1 throw an IllegalStateException.
 */
package app.tasks3

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.diary.util2.DiaryUtils
import java.util.concurrent.Executor
import appinfo.AppInfoUtil
import com.airbnb.lottie.k_2
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import java.io.File

/**
 * Runnable shared by several tasks; [kind] selects the work done in [run].
 */
class DispatchTask : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val first: Any
    @JvmField
    val second: Any
    @JvmField
    var flag: Boolean = false

    constructor(lifecycleRegistry: LifecycleRegistry, event: Lifecycle.Event) {
        this.kind = 2
        this.first = lifecycleRegistry
        this.second = event
        this.flag = false
    }

    override fun run() {
        when (this.kind) {
            0 -> error("tag 0: library copy, see DispatchTaskLibraryCopies.kt")
            1 -> error("tag 1: library copy, see DispatchTaskLibraryCopies.kt")
            2 -> {
                // flag makes delivery one-shot: once the first run has handled the event, running
                // the same task again does not repeat it.
                if (!this.flag) {
                    (this.first as LifecycleRegistry).handleLifecycleEvent(this.second as Lifecycle.Event)
                    this.flag = true
                }
            }
            else -> {
                val response = k_2(29, this)
                (this.first as Executor).execute(response)
            }
        }
    }
}
