package app.tasks

import java.util.concurrent.CountDownLatch

/**
 * Runs on its own thread and releases [latch] when done; [kind] names the call site.
 * Kind 29: DiaryLongImageExport, after the segment bitmaps were recycled: asks for a garbage
 * collection so their memory is given back before the export bitmap is allocated.
 */
class LatchRunnable(val kind: Int, val latch: CountDownLatch) : Runnable {
    override fun run() {
        when (kind) {
            29 -> {
                System.gc()
                latch.countDown()
            }
            else -> latch.countDown()
        }
    }
}
