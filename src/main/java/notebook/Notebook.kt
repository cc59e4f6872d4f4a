package notebook

/// A notebook with its cover and page options.
public data class Notebook(
    /// Notebook identifier.
    public val id: String,
    /// Human-readable notebook name.
    public val name: String,
    /// Sort order.
    public val order: Int,
    /// Cover metadata for the notebook.
    public val cover: CoverStyle,
    /// Notebook page options.
    public val pageOptions: BookFile,
)
