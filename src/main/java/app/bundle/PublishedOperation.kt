/*
 * Result variant pairing a publication receipt with its operation ID.
 */
package app.bundle

data class Published(val receipt: PublicationReceipt, val operationId: String) : ShareOperationResult()
