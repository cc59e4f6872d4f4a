/*
 * Pairs a chosen profile ID with the reason text for choosing it.
 */
package app.bundle

internal data class ExportDecision(val profileId: String, val reason: String)
