package sql

/** Defaults of the diary queries built as strings. */
object QueryDefaults {
    /** The projection of a full-row query ("SELECT * FROM Diary …"), replaced by a column list. */
    const val marker = "*"
}
