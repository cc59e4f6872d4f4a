/*
 * Data holder wrapping one URL string, with value-based equality.
 */
package app.holder

data class UrlAnnotation(val url: String)
