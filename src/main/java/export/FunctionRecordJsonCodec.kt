/*
 * Converts a FunctionRecord to and from JSON with a Moshi adapter. Each conversion logs its result
 * under the tag "ExportNumChecker", prefixed with the current thread name.
 */
package export

import android.util.Log
import com.lp.diary.time.lock.data.record.FunctionRecord
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun FunctionRecord.toJson2(): String {
   // A new Moshi instance and adapter are built on every call. Nothing is cached between calls.
   val moshi: Moshi = Moshi.Builder().build()
   val adapter: JsonAdapter<FunctionRecord> = moshi.adapter(FunctionRecord::class.java)
   val json: String = adapter.toJson(this)
   val threadName: String = Thread.currentThread().name
   val content: String = "toJson = $json"
   Log.i("ExportNumChecker", "$threadName:$content")
   return json
}

fun String.fromJson2(): FunctionRecord? {
   // Empty text returns null without parsing or logging.
   if (this.length == 0) {
      return null
   } else {
      val moshi: Moshi = Moshi.Builder().build()
      val adapter: JsonAdapter<FunctionRecord> = moshi.adapter(FunctionRecord::class.java)
      // This is also null when the text is the JSON literal null. Malformed JSON makes the adapter
      // throw instead.
      val record: FunctionRecord? = adapter.fromJson(this)

      val threadName: String = Thread.currentThread().name
      val content: String = "fromJson = $record"
      Log.i("ExportNumChecker", "$threadName:$content")
      return record
   }
}
