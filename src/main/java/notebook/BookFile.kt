package notebook

import org.json.JSONObject

/// Page options of a notebook (the "pageOptions" object of its settings, read by
/// CommonUtils.parseEntry): which entry details the pages show, the paper colour, and whether each
/// entry starts on a page of its own (null when the settings leave it unset).
public data class BookFile(
    public val showDate: Boolean = true,
    public val showTime: Boolean = false,
    public val showWeather: Boolean = false,
    public val showMood: Boolean = false,
    public val paperColor: String = "natural",
    public val separateEntries: Boolean? = null,
) {
    /// The same keys CommonUtils.parseEntry reads; an unset separateEntries is left out.
    public fun toJson(): JSONObject = JSONObject()
        .put("showDate", showDate)
        .put("showTime", showTime)
        .put("showWeather", showWeather)
        .put("showMood", showMood)
        .put("paperColor", paperColor)
        .put("separateEntries", separateEntries)
}
