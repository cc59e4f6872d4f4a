/*
 * Parses a JSON string into its root object and one ElementList per entry of its "pages" array,
 * keeping both.
 */
package notebook

import org.json.JSONObject

class NotebookDocument(val json: JSONObject, val pages: List<ElementList>) {
    constructor(source: String) : this(parse(source))

    private constructor(parsed: Pair<JSONObject, List<ElementList>>) : this(parsed.first, parsed.second)

    private companion object {
        fun parse(source: String): Pair<JSONObject, List<ElementList>> {
            // The char check rejects oversized input before encoding; the UTF-8 byte check then
            // catches text whose multibyte characters push it past 16 MiB.
            if (source.length > 16 * 1024 * 1024) throw IllegalArgumentException("input-limit-exceeded")
            val byteSize = source.toByteArray(Charsets.UTF_8).size
            if (byteSize > 16 * 1024 * 1024) throw IllegalArgumentException("input-limit-exceeded")
            val json = JSONObject(source)
            val pages = json.getJSONArray("pages")
            return json to (0 until pages.length()).map { ElementList(pages.getJSONObject(it)) }
        }
    }
}
