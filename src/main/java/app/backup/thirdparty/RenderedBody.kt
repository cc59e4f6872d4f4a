/*
 * Holds body HTML plus lists of inline image, video and audio paths.
 */
package app.backup.thirdparty

data class RenderedBody(
    val html: String,
    val inlineImagePaths: ArrayList<String>,
    val inlineVideoPaths: ArrayList<String>,
    val inlineAudioPaths: ArrayList<String>
)
