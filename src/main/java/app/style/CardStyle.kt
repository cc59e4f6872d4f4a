package app.style

/**
 * Colours of the card that shows a media block (sound player) in an entry, as "#RRGGBB"
 * strings. A page background may supply its own; the defaults are a plain light card.
 */
data class CardStyle(
    val backgroundColor: String = "#FFFFFF",
    val strokeColor: String = "#E0E0E0",
    val containerColor: String = "#F5F5F5",
    val containerBorderColor: String = "#E0E0E0",
    val iconColor: String = "#333333",
    val textColor: String = "#333333",
    val progressColor: String = "#333333",
    val trackColor: String = "#D0D0D0",
)
