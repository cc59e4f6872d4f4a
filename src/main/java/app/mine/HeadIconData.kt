package app.mine

/**
 * One head icon of the mine profile: [name] is what the HeadInfo table stores in its icon column,
 * [iconRes] the built-in drawable, [custom] marks an icon the user picked from an image file
 * (HeadInfo.isSys false), whose [name] is then that file's path.
 */
data class HeadIconData(val name: String, val iconRes: Int, val custom: Boolean = false) {
    /** What Glide loads for this icon: the picked image file, or the built-in drawable. */
    val imagePath: Any
        get() = if (custom) name else iconRes
}
