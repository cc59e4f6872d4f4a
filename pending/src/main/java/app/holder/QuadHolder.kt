/*
 * Immutable group of four nullable BucketName values, compared by content.
 */
package app.holder

data class QuadHolder(
    val first: BucketName?,
    val second: BucketName?,
    val third: BucketName?,
    val fourth: BucketName?,
)
