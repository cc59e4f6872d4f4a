/*
 * Result variant carrying an operation ID and an optional nullable reason.
 */
package app.bundle

data class Uncertain(val operationId: String, val reason: String?) : ShareOperationResult()
