// Library copies moved verbatim out of MiscUtils: CameraX's
// DeferrableSurfaces.surfaceListWithTimeout-style combined flow and CameraCaptureCallbacks
// unwrapping, which nothing in the tree calls. Stays in pending.
package app.util6

import E.j_2
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureCallbacks
import async.AsyncResult
import camera.CallbackAdapter
import camera.CallbackContainer
import app.lifecycle.task.ResultCallback
import capture.RetryScheduler
import app.tasks.TimeoutRetryFlow
import lists.ListUtils
import tasks.TaskResolver

        /**
         * Each surface is converted with j_2.f, the results are merged by j_2.i, and that merged
         * value feeds a TimeoutRetryFlow whose future is handed to a TaskResolver along with
         * combiner and the original surfaces.
         */
        @JvmStatic
        fun buildCombinedFlow(
            flows: List<DeferrableSurface>,
            combiner: ResultCallback,
            scheduler: RetryScheduler
        ): AsyncResult {
            // Keeps the order of flows; an empty list yields an empty list for j_2.i.
            val flowConfigs = flows.map { j_2.f(it.surface) }
            val combinedConfig = j_2.i(flowConfigs)
            val startFlowCoroutine = ListUtils.toFuture(
                TimeoutRetryFlow(
                    combinedConfig,
                    scheduler,
                    5000L,
                    3
                )
            )
            // The caller receives the TaskResolver's future, not the inner flow's.
            return ListUtils.toFuture(
                TaskResolver(
                    12,
                    startFlowCoroutine,
                    combiner,
                    flows
                )
            )
        }


        // Flattens combined camera callbacks into the list, unwrapping containers.
        @JvmStatic
        fun collectCaptureCallbacks(callback: CameraCaptureCallback, list: ArrayList<Any?>) {
            // Children are expanded recursively in order, so nested combos flatten depth-first;
            // returning keeps the combo itself out of the list.
            if (callback is CameraCaptureCallbacks.ComboCameraCaptureCallback) {
                for (child in callback.callbacks) {
                    collectCaptureCallbacks(child, list)
                }
                return
            }
            if (callback is CallbackContainer) {
                // A container adds its inner callback as is, with no new wrapper.
                list.add(callback.callback)
                return
            }
            // Every other callback is wrapped in a CallbackAdapter before it is added.
            list.add(CallbackAdapter(callback))
        }

