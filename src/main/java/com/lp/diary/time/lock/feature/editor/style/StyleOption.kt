package com.lp.diary.time.lock.feature.editor.style

/**
 * One choice in the mood or weather grid of a StylePanel: its id, shown name, image (an asset
 * path or url for Glide) and, for moods, the colour of the face drawn under the image.
 */
data class StyleOption(
    val id: String,
    val name: String,
    val image: String,
    val faceColor: Int?,
)
