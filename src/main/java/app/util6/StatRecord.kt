package app.util6

import org.json.JSONObject

/**
 * The payment statistics records kept between runs: record text by record id ([steps]), stored
 * as one JSON object. [MiscUtils.loadStatRecord] reads it, [MiscUtils.saveStatRecord] writes it.
 */
class StatRecord private constructor(@JvmField val steps: LinkedHashMap<String, String?>) {

    /** An empty record set; [capacity] is the initial capacity of the map. */
    constructor(capacity: Int) : this(LinkedHashMap<String, String?>(capacity))

    /** The record set stored as [json]; text that is not a JSON object gives an empty set. */
    constructor(json: String?) : this(LinkedHashMap<String, String?>()) {
        if (json != null) {
            try {
                val obj = JSONObject(json)
                val keys = obj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    steps[key] = if (obj.isNull(key)) null else obj.optString(key)
                }
            } catch (e: org.json.JSONException) {
                steps.clear()
            }
        }
    }

    fun toJsonString(): String {
        val obj = JSONObject()
        for ((key, value) in steps) {
            obj.put(key, value ?: JSONObject.NULL)
        }
        return obj.toString()
    }
}
