/*
 * Result variant holding a receipt and operation ID that need user action.
 */
package app.bundle

data class RequiresUserAction(val receipt: PublicationReceipt, val operationId: String) :
    ShareOperationResult()
