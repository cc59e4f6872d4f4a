/*
 * One batch item's import result: the asset on success, otherwise the error text and cause.
 */
package app.bundle

data class PreparedImport(val index: Int, val asset: LiveAsset?, val error: String? = null, val cause: Exception? = null)
