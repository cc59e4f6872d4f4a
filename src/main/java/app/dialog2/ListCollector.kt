/*
 * Appends each call's argument to the shared target list: kinds 0 and 1 add every element of a
 * list, any other kind adds one String.
 */
package app.dialog2

import java.util.ArrayList

class ListCollector(
	private val kind: Int,
	private val target: ArrayList<Any?>,
) : (Any?) -> Any? {

	public override fun invoke(p1: Any?): Any? {
		when (kind) {
			0 -> {
				val items = p1 as List<*>
				target.addAll(items)
			}
			1 -> {
				val items = p1 as List<*>
				target.addAll(items)
			}
			else -> {
				val item = p1 as String
				target.add(item)
			}
		}
		return Unit
	}
}
