/*
 * Adapts six unrelated callbacks to one two-argument function type, picking the body by the
 * constructor's kind and casting first, second and the call arguments to whatever that body needs.
 * Kinds 0 and 1 push progress or list results into a dialog, 2 fills a context array, 3 and 4
 * handle dialog actions, and any other kind sets up a list adapter. A caller must pass arguments
 * of the types its kind expects, or the casts throw ClassCastException. Every kind returns Unit
 * except 2, which returns p1.
 */
package app.dialog2

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackDispatcher
import app.common.AppUtils
import app.common.util.ColorResolver
import app.notebook.ui.NotebookCalendarDialog
import app.toast.ToastHelper
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import com.lp.diary.time.lock.feature.topic.TemplateTopicViewModel
import com.lp.diary.time.lock.feature.topic.TopicFragment
import com.lp.diary.time.lock.feature.topic.TopicItemInfo
import com.lp.diary.time.lock.feature.toolbar.FixedItemLayout
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import java.io.File
import java.lang.reflect.Modifier
import kotlin.Pair
import per.goweii.layer.dialog.DialogLayer

// Several two-argument callbacks sharing one class; `kind` selects which one runs.
class DialogActionLambda(
	private val first: Any?,
	private val kind: Int,
	private val second: Any?
) : (Any?, Any?) -> Any? {

	override fun invoke(p1: Any?, p2: Any?): Any? {
		when (kind) {
			0 -> {
				// Example: with 4 items, item 2 at half done gives (2 + 0.5) * 0.7 / 4 + 0.15 =
				// 0.5875; an empty list divides by zero in float arithmetic and yields Infinity or
				// NaN instead of throwing.
				val p1i = p1 as Int
				val p2f = p2 as Float
				// Maps per-item progress into the 15%..85% range
				val frac = (p1i + p2f) * 0.7000f / (second as List<*>).size + 0.1500f
				(first as PdfExporter).reportProgress(frac)
			}
			1 -> {
				val items = p1 as List<String>
				val hideEmpty = p2 as Boolean
				val dialog = first as NotebookCalendarDialog
				// Results for another key or an inactive dialog are dropped, so a late reply to an
				// earlier query cannot overwrite newer items.
				if (dialog.active && dialog.activeKey == second as String) {
					dialog.items = items
					dialog.hideEmpty = !hideEmpty
					dialog.refresh()
				}
			}
			2 -> {
				val unit = p1 as Unit
				val element = p2 as CoroutineContext.Element
				// This is the only branch that returns a value instead of Unit.
				// CombinedContext's writeReplace fold: each element goes to the next free slot.
				val elements = first as Array<CoroutineContext>
				val index = second as Ref.IntRef
				// Post-increment writes at the current index and then advances it, so the array
				// must hold at least as many slots as elements folded.
				elements[index.element++] = element
				return unit
			}
			3 -> {
				val layer = p1 as DialogLayer
				val input = (layer.R_4().f() as ViewGroup)
					.findViewById<EditText>(R.id.edtInput)
				// The text is read and forwarded with the ref's current element before the
				// keyboard is hidden and the layer is called with true.
				val text = input.text.toString()
				val callback = first as CallbackDispatcher
				@Suppress("UNCHECKED_CAST")
				val ref = second as Ref.ObjectRef<Any>
				callback.invoke(Pair(ref.element, text))
				ColorResolver.hideSoftInput(input)
				layer.d(true)
			}
			4 -> {
				val activity = (first as Activity)
				val text = second as String
				val layer = p1 as DialogLayer
				val view = p2 as View
				try {
					val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE)
						as ClipboardManager
					// The clipboard copy happens first, so it stays in place even if writing the
					// file or preparing feedback fails later.
					cm.setPrimaryClip(
						ClipData.newPlainText(
							"Restore Diagnostics",
							text
						)
					)
					val dir = activity.cacheDir
					// The millisecond timestamp gives each export its own file in the cache
					// directory instead of overwriting an earlier one.
					val name = "restore_diagnostics_" + System.currentTimeMillis() + ".txt"
					val file = File(dir, name)
					file.writeText(text)
					AppUtils.sendFeedback(
						activity,
						activity.getString(R.string.restore_diagnostics_sent_with_diagnostics),
						androidx.work.impl.model.f.k(R.string.feedback_sent_success_with_diagnostics),
						androidx.work.impl.model.f.k(R.string.ok),
						file
					)
					ToastHelper.showSuccess(
						androidx.work.impl.model.f.k(R.string.diagnostics_copied_and_feedback_prepared),
						false
					)
				} catch (e: Exception) {
					// Any exception from the steps above ends here: the log line starts with the
					// thread name, and the user sees an error toast instead.
					val sb = StringBuilder()
					sb.append(Thread.currentThread().name)
					sb.append(":Failed to copy diagnostics and send feedback localizedMessage:")
					sb.append(e.localizedMessage)
					Log.e("DiaryDialogHelper", sb.toString())
					ToastHelper.showError(
						androidx.work.impl.model.f.k(R.string.copy_failed_try_manual_feedback),
						false
					)
				}
			}
			else -> {
				val model = p1 as BindingAdapter
				val recyclerView = p2 as RecyclerView
				// An interface type is registered through model.a; any other class is put straight
				// into model.f_2 with the same item_template layout.
				if (Modifier.isInterface(TopicItemInfo::class.java.modifiers)) {
					model.a(TopicItemInfo::class.java, FixedItemLayout(R.layout.item_template))
				} else {
					model.f_2.put(TopicItemInfo::class.java, FixedItemLayout(R.layout.item_template))
				}
				model.d = ActionDispatcher(
					first as TopicFragment,
					24,
					second as TemplateTopicViewModel
				)
			}
		}
		// Reached by every kind except 2, which returns earlier.
		return Unit
	}
}
