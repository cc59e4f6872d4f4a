/*
 * Result variant carrying an operation ID and an optional nullable reason.
 */
package app.bundle

data class Failed(val operationId: String, val reason: String?) : ShareOperationResult()
