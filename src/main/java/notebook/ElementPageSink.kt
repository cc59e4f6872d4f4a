/*
 * Decodes each page's bytes as JSON into an ElementList, hands it to the listener and returns
 * true.
 */
package notebook

import dev.obtafen.core.NativePageSink
import org.json.JSONObject

internal class ElementPageSink(
	val listener: (ElementList) -> Unit
) : NativePageSink {
	override fun onPage(data: ByteArray): Boolean {
		listener(JSONObject(String(data)).run(::ElementList))
		return true
	}
}
