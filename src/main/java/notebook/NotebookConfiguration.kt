package notebook

/// Cover and page options of a notebook.
public data class NotebookConfiguration(
    /// Cover style to apply to a notebook.
    public val cover: CoverStyle,
    /// Page options to apply to a notebook.
    public val pageOptions: BookFile,
)
