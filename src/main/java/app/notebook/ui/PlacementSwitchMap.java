/*
 * Maps each NotebookDialog.Placement ordinal to a case number at class load: SHEET 1, CENTER 2,
 * MENU 3, CONFIRMATION 4, and any other 0. Each entry is guarded, so a constant that can't be
 * resolved leaves its slot at 0 instead of failing class initialization.
 */
package app.notebook.ui;


public abstract class PlacementSwitchMap {
    public static final int[] $SwitchMap$dev$obtafen$ui$NotebookDialog$Placement;

    static {
        int[] placements = new int[NotebookDialog.Placement.values().length];
        try {
            placements[NotebookDialog.Placement.SHEET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            placements[NotebookDialog.Placement.CENTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            placements[NotebookDialog.Placement.MENU.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            placements[NotebookDialog.Placement.CONFIRMATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$dev$obtafen$ui$NotebookDialog$Placement = placements;
    }
}
