/*
 * Runs one of several two-argument callback bodies, chosen by selector, and first casts both
 * arguments to the types that body expects. The bodies cover dialog-button handlers,
 * coroutine-context folds, cloud-sync comparators and an adapter setup. Some return Unit, while
 * others return a comparison result, a fold accumulator or a context. Wrong argument types throw
 * at the cast, and any selector outside 0 to 22 throws IllegalStateException.
 */
package app.dialog

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cloud.CloudFileItem
import app.common.util.ColorResolver
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import com.lp.diary.time.lock.feature.sync.CloudSyncJson
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets
import com.lp.diary.time.lock.feature.sync.SyncCandidate
import com.lp.diary.time.lock.feature.topic.TopicItemInfo
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement
import per.goweii.layer.dialog.DialogLayer

// Shared two-argument callback; [selector] picks which body runs.
class SwitchLambda(
    val selector: Int,
) : (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (selector) {
            // Selectors 0, 1 and 2 run the same body: they call d(true) on the layer and ignore
            // the view.
            0 -> {
                val layer = first as DialogLayer
                second as View
                layer.d(true)
                Unit
            }
            1 -> {
                val layer = first as DialogLayer
                second as View
                layer.d(true)
                Unit
            }
            2 -> {
                val layer = first as DialogLayer
                second as View
                layer.d(true)
                Unit
            }
            3 -> {
                // Returns second as a String, so both arguments must be strings.
                first as String
                second as String
            }
            4 -> {
                // Accepts an Int and a Boolean and always returns true.
                first as Int
                second as Boolean
                true
            }
            // CombinedContext.toString's fold: elements joined by ", ".
            5 -> (first as String).let { acc -> val element = second as CoroutineContext.Element; if (acc.isEmpty()) element.toString() else "$acc, $element" }
            6 -> {
                // Folds an element into a context, keeping the interceptor last.
                val acc = first as CoroutineContext
                val element = second as CoroutineContext.Element
                // Example: acc = Job + Dispatcher and element = Name. Then removed stays Job +
                // Dispatcher, interceptor is Dispatcher and left is Job, so the result is Job +
                // Name + Dispatcher. Removing element.key first makes an element with the same key
                // replace the old one instead of sitting beside it.
                val removed = acc.minusKey(element.key)
                if (removed === EmptyCoroutineContext) {
                    element
                } else {
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null) {
                        removed + element
                    } else {
                        val left = removed.minusKey(ContinuationInterceptor)
                        if (left === EmptyCoroutineContext) {
                            element + interceptor
                        } else {
                            left + element + interceptor
                        }
                    }
                }
            }
            7 -> CloudDriveManager.onDriveFailure(first as CloudFileItem, second as Exception)
            8 -> {
                first as Int
                second as Float
                Unit
            }
            9 -> {
                first as DialogLayer
                second as View
                Unit
            }
            10 -> {
                val layer = first as DialogLayer
                second as View
                // The view from R_4().f() must be a ViewGroup holding et_input, or the cast or the
                // non-null View assignment throws. The keyboard is hidden before d(true) runs.
                val view = layer.R_4().f()
                val input: View = (view as ViewGroup).findViewById(R.id.et_input)
                ColorResolver.hideKeyboard(input)
                layer.d(true)
                Unit
            }
            11 -> {
                val map = first as Map<String, Any?>
                val map1 = second as Map<String, Any?>
                // Orders sync maps by lastUpdateTime and falls back to minVersion only on a tie.
                // getValue throws NoSuchElementException if a map has no minVersion key.
                val compared = compareValues(
                    CloudSyncJson.asLong(map["lastUpdateTime"]),
                    CloudSyncJson.asLong(map1["lastUpdateTime"]),
                )
                if (compared != 0) {
                    compared
                } else {
                    CloudSyncJson.compareJsonValues(map.getValue("minVersion"), map1.getValue("minVersion"))
                }
            }
            12 -> {
                first as CloudFileItem
                second as Exception
                Unit
            }
            13 -> {
                val record = first as DiarySyncRecord
                val record1 = second as DiarySyncRecord
                // Compares the two records by id through CloudSyncJson.utf8 and returns its result
                // unchanged.
                CloudSyncJson.utf8(record.id, record1.id)
            }
            14 -> {
                // Selectors 14 and 15 both order candidates by their file through compareEntries.
                val candidate = first as SyncCandidate
                val candidate1 = second as SyncCandidate
                CloudSyncJson.compareEntries(candidate.file, candidate1.file)
            }
            15 -> {
                val candidate = first as SyncCandidate
                val candidate1 = second as SyncCandidate
                CloudSyncJson.compareEntries(candidate.file, candidate1.file)
            }
            16 -> {
                val adapter = first as BindingAdapter
                second as RecyclerView
                // Registers item_topic_selected as the layout for TopicItemInfo rows, then assigns
                // a CloudDispatchFunction with selector 13 to the adapter's d.
                adapter.addType<TopicItemInfo>(R.layout.item_topic_selected)
                adapter.d = CloudDispatchFunction(13)
                Unit
            }
            // SafeCollector's context-size fold: one more per element.
            17 -> (first as Int).also { second as CoroutineContext.Element } + 1
            18 -> {
                // Returns the Boolean accumulator unchanged for every element.
                val acc = first as Boolean
                second as CoroutineContext.Element
                acc
            }
            // Selectors 19 and 20 add the element with plain plus, without selector 6's step of
            // moving the interceptor to the end.
            19 -> (first as CoroutineContext).plus(second as CoroutineContext.Element)
            20 -> (first as CoroutineContext).plus(second as CoroutineContext.Element)
            21 -> {
                val element = second as CoroutineContext.Element
                // Only ThreadContextElement instances change the result. A non-Int accumulator
                // counts as 1 and becomes 2, a zero count yields the element itself, and any other
                // count grows by one. Any other element passes the accumulator through unchanged.
                if (element is ThreadContextElement<*>) {
                    val count = first as? Int ?: 1
                    if (count == 0) element else count + 1
                } else {
                    first
                }
            }
            22 -> {
                val found = first as ThreadContextElement<*>?
                val element = second as CoroutineContext.Element
                // Keeps the first ThreadContextElement found. Until one is found, an element that
                // is a ThreadContextElement becomes the result, and any other element gives null.
                found ?: (element as? ThreadContextElement<*>)
            }
            else -> error("selector " + selector + ": library copy, see SwitchLambdaLibraryCopies.kt")
        }
    }
}
