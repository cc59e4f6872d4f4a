package app.background

/**
 * The text sizes (sp) of a timeline card at one font size level; FontSizeConfig holds one per
 * level. The month header uses the title size unless given its own.
 */
data class FontSizeEntries(
    val titleSize: Float,
    val detailSize: Float,
    val contentSize: Float,
    val footerSize: Float,
    val dotSize: Float,
    val infoIconSize: Float,
    val breakLineSize: Float,
    val monthTitleSize: Float = titleSize,
)
