package events

/** A finished export: when it finished (ms since the epoch) and where it went ("local" for a file on the device). */
data class ExportEvent(val time: Long, val target: String)
