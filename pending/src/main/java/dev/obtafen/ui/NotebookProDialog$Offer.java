package dev.obtafen.ui;

import Ze.a_2;

import com.bumptech.glide.d_2;

public enum NotebookProDialog$Offer {
    /**
     * Arguments run artwork, title, description, secondary; PDF's secondary is pdfProTrial,
     * NOTEBOOK's is notebookProDismiss.
     */
    PDF("pdf-pro-illustration.png", "pdfProTitle", "pdfProDescription", "pdfProTrial"),
    NOTEBOOK(
        "notebook-pro-illustration.png",
        "notebookProTitle",
        "notebookProDescription",
        "notebookProDismiss"
    );

    private static final a_2 $ENTRIES = d_2.m(values());
    private final String artwork;
    private final String title;
    private final String description;
    private final String secondary;

    /**
     * Parameter order must match the constant arguments above, or every string lands in the wrong
     * field.
     */
    NotebookProDialog$Offer(String artwork, String title, String description, String secondary) {
        this.artwork = artwork;
        this.title = title;
        this.description = description;
        this.secondary = secondary;
    }

    public static a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getArtwork() {
        return artwork;
    }

    public final String getDescription() {
        return description;
    }

    public final String getSecondary() {
        return secondary;
    }

    public final String getTitle() {
        return title;
    }
}
