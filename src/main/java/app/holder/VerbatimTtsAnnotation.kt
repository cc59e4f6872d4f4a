/*
 * Data holder wrapping one verbatim string, compared by value.
 */
package app.holder

data class VerbatimTtsAnnotation(val verbatim: String)
