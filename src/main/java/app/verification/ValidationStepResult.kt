package app.verification

/**
 * Pass or fail, a numeric score and a message from one validation step.
 */
data class ValidationStepResult(val passed: Boolean, val score: Double, val message: String)
