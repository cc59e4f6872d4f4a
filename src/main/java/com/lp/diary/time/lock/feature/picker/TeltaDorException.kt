/*
 * Defines a failure type for the picker that carries a TeltaDorProblem category, the name of the
 * stage where it failed, and optional media details such as MIME type, sizes, picker diagnostic
 * and item index. fromThrowable turns any other error into this type, choosing the problem first
 * from the error's class and then from the stage string. Each instance records when it was built
 * and a short random reference string.
 */
package com.lp.diary.time.lock.feature.picker

import dev.mediapicker.kit.PickerDiagnostic
import java.util.Locale
import java.util.UUID

/**
 * The exception message is the problem's enum name, and the wrapped error is kept as the cause.
 */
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
    /**
     * This is when the exception object was built, which may be later than when the wrapped cause
     * was thrown.
     */
    val occurredAtMillis: Long = System.currentTimeMillis()
    /**
     * Takes the first 12 of the UUID's 32 hex digits with dashes removed, then uppercases them
     * using the root locale so the result does not depend on the device language.
     */
    val reference: String = UUID.randomUUID().toString().replace("-", "").take(12).uppercase( Locale.ROOT)

    companion object {
        /**
         * Wraps [cause] as a TeltaDorException for [stage]. An existing TeltaDorException is
         * returned as it is; otherwise the problem follows from the error type and the stage.
         */
        @JvmStatic
        @JvmOverloads
        fun fromThrowable(
            cause: Throwable,
            stage: String,
            mimeType: String? = null,
            sizeBytes: Long? = null,
            limitBytes: Long? = null,
        ): TeltaDorException {
            // Returns the instance unchanged, so the stage and MIME values passed here are ignored
            // for it.
            if (cause is TeltaDorException) return cause
            // The first matching branch wins, so the error class beats the stage: a
            // SecurityException during "save" gives PERMISSION_DENIED, not SAVE_FAILED.
            val problem = when {
                cause is SecurityException -> TeltaDorProblem.PERMISSION_DENIED
                cause is android.content.ActivityNotFoundException -> TeltaDorProblem.UNAVAILABLE
                cause is OutOfMemoryError -> when {
                    // A null MIME type matches neither prefix and falls through to FILE_TOO_LARGE.
                    mimeType?.startsWith("image/") == true -> TeltaDorProblem.IMAGE_TOO_LARGE
                    mimeType?.startsWith("video/") == true -> TeltaDorProblem.VIDEO_TOO_LARGE
                    else -> TeltaDorProblem.FILE_TOO_LARGE
                }
                // For example "export.decode" gives SAVE_FAILED here, before the decode branch
                // below is reached.
                stage == "save" || stage.startsWith("export") || stage.endsWith(".write") ||
                    stage == "sdk.store" || stage == "sdk.commit" -> TeltaDorProblem.SAVE_FAILED
                stage == "launch" || stage == "picker" -> TeltaDorProblem.UNAVAILABLE
                stage == "result" -> TeltaDorProblem.INVALID_RESULT
                stage == "format" || stage.endsWith("decode") -> TeltaDorProblem.UNSUPPORTED_FORMAT
                else -> TeltaDorProblem.READ_FAILED
            }
            // This path always leaves pickerDiagnostic and itemIndex null.
            return TeltaDorException(problem, stage, cause, mimeType, sizeBytes, limitBytes)
        }
    }
}
