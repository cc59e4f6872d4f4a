/*
 * Owns a native layout stream handle: it is created or resumed from a checkpoint, then takes
 * appended inputs, checkpoints and a finish, and is then closed. Every native reply is JSON
 * checked for an error key, and append and finish refresh pageCount.
 */
package notebook

import dev.obtafen.core.NativeLayout
import org.json.JSONObject

internal class LayoutStream(
	private var handle: Long,

	var pageCount: Int
) : AutoCloseable {
	internal constructor(
		checkpoint: ByteBlock?
	) : this(
		(if(checkpoint != null)
			NativeLayout.INSTANCE.resumeStream(checkpoint.bytes)
		else
			NativeLayout.INSTANCE.createStream()).also { if(it == 0L) error("layout-checkpoint-or-allocation-failed") },
		checkpoint?.offset ?: 0)

	internal fun appendInput(
		input: LayoutInput,

		listener: (ElementList) -> Unit
	): Set<String> {
		check(handle != 0L)
		// The profile is forced to a5-reader-v3, whatever toJson chose.
		val bytes = input.toJson().put("profileID", "a5-reader-v3")
			.toString().toByteArray()
		// Returns the resource IDs that the native reply lists as pending.
		return NativeLayout.INSTANCE.appendStream(handle, bytes, ElementPageSink(listener)).parseResult()
	}

	internal fun checkpoint(): ByteBlock {
		check(handle != 0L)
		val bytes = NativeLayout.INSTANCE.checkpointStream(handle) ?: throw IllegalArgumentException("layout-allocation-failed")
		return JSONObject(String(bytes)).run {
			if(has("error"))
				throw IllegalArgumentException(optString("error"))
			return@run ByteBlock(getInt("pageCount"), bytes)
		}
	}

	override fun close() {
		if(handle == 0L)
			return
		NativeLayout.INSTANCE.destroyStream(handle)
		// Zeroing the handle makes close idempotent, and later calls then fail their check.
		handle = 0
	}

	internal fun finish(
		listener: (ElementList) -> Unit
	) {
		check(handle != 0L)
		NativeLayout.INSTANCE.finishStream(handle, ElementPageSink(listener)).parseResult()
	}

	private fun ByteArray?.parseResult(): Set<String> {
		return JSONObject(String(this ?: throw IllegalArgumentException("layout-allocation-failed"))).run {
			if(has("error"))
				throw IllegalArgumentException(optString("error"))
			pageCount = getInt("pageCount")
			(getJSONArray("pendingResources").run {
				return@run 0.until(length()).map { i ->
					return@map getString(i)
				} as List<String>
			}).toSet()
		}
	}
}
