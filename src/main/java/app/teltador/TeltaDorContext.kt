/*
 * Holds optional picker source, request, result, item and session details, plus warnings and a
 * recording; the event defaults to "failure".
 */
package app.teltador

import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import dev.mediapicker.kit.PickerSource

data class TeltaDorContext(
    val source: PickerSource? = null,
    val request: PickerRequest? = null,
    val result: PickerResult? = null,
    val item: TeltaDorItemContext? = null,
    val itemCount: Int? = result?.items?.size,
    val warnings: List<String> = emptyList(),
    val recording: String? = null,
    val session: TeltaDorSessionSnapshot? = null,
    val event: String = "failure",
)
