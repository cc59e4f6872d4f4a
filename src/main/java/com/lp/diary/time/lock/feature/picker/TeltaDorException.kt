package com.lp.diary.time.lock.feature.picker

import dev.mediapicker.kit.PickerDiagnostic
import java.util.Locale
import java.util.UUID

class TeltaDorException(
    val problem: TeltaDorProblem,
    val stage: String,
    cause: Throwable? = null,
    val mimeType: String? = null,
    val sizeBytes: Long? = null,
    val limitBytes: Long? = null,
    val pickerDiagnostic: PickerDiagnostic? = null,
    val itemIndex: Int? = null,
) : Exception(problem.name, cause) {
    val occurredAtMillis: Long = System.currentTimeMillis()
    /**
     * Reference is the first 12 hex characters of a random UUID with dashes removed; Locale.ROOT
     * keeps the uppercasing the same under any device locale.
     */
    val reference: String = UUID.randomUUID().toString().replace("-", "").take(12).uppercase( Locale.ROOT)

    companion object
}
