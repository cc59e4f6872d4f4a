package sql

/** Text edits on SQL built as strings. */
object SqlText {
    /**
     * Puts [columns] in place of the first [marker] of [query]: a "SELECT * FROM …" query becomes a
     * query of those columns only. A query without the marker is returned unchanged.
     */
    @JvmStatic
    fun insertColumns(query: String, columns: String, marker: String): String {
        val at = query.indexOf(marker)
        if (at < 0) return query
        return query.substring(0, at) + columns + query.substring(at + marker.length)
    }
}
