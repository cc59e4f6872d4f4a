/*
 * Groups an import position with its optional asset, error text and exception.
 */
package app.bundle

internal data class ImportCommit(val index: Int, val asset: LiveAsset?, val error: String?, val cause: Exception?)
