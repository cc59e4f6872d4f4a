package notebook

/// A notice prepared for the contents panel.
public data class NotebookContentsItem(
    /// Original notebook entry.
    public val entry: NotebookEntry,
    /// Resolved day in `yyyy-MM-dd` form.
    public val day: String,
    /// Full notice body.
    public val body: String,
    /// Title of the notice.
    public val title: String,
    /// First page that contains this notice, if known.
    public val firstPage: Int? = null,
) {
    /// The first seven characters of [day], i.e. its `yyyy-MM` part.
    public val dayLabel: String
        get() = day.take(7)
}
