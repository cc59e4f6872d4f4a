package app.verification

import com.lp.diary.time.lock.checker.ValidationLayer

/**
 * Outcome of one validation layer plus how long that layer took, in milliseconds.
 */
data class ValidationStep(
    val layer: ValidationLayer,
    val result: ValidationStepResult,
    val executionTimeMs: Long
)
