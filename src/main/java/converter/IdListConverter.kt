package converter

/** Reads the id lists that diaries store as one string, ids joined by underscores (e.g. Diary.placeIds). */
object IdListConverter {
    /** The non-blank ids of [ids] in order; null or blank gives an empty list. */
    @JvmStatic
    fun parseIds(ids: String?): List<String> =
        ids?.split("_")?.filter { it.isNotBlank() } ?: emptyList()
}
