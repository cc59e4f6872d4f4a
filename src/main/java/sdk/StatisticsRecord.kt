package sdk

/**
 * The statistics of one payment-SDK call: events and errors, each as type, code and detail,
 * kept in the order they were logged.
 */
class StatisticsRecord {
    private val events = ArrayList<String>()
    private val errors = ArrayList<String>()

    @Synchronized
    fun logEvent(key: String?, code: String?) {
        events.add(clean(key) + "," + clean(code))
    }

    @Synchronized
    fun logError(key: String?, code: String?, detail: String?) {
        errors.add(clean(key) + "," + clean(code) + "," + clean(detail))
    }

    /**
     * One line for storing: the key (the order query) first, then the events and the errors,
     * the three parts separated by "|" and the entries of a part by ";".
     */
    @Synchronized
    fun parseOrderQuery(key: String?): String =
        clean(key) + "|" + events.joinToString(";") + "|" + errors.joinToString(";")

    // The separators may not appear inside a value.
    private fun clean(value: String?): String =
        (value ?: "").replace("|", " ").replace(";", " ").replace(",", " ")
}
