/*
 * Builds, at class load, a lookup from a NotebookVideoAspectRatio ordinal to a case number:
 * PORTRAIT 1, CLASSIC 2, LANDSCAPE 3, and any other constant 0. Callers index the public array
 * with a constant's ordinal to get its number.
 */
package app.notebook.ui;

import dev.obtafen.core.NotebookVideoAspectRatio;

public abstract class VideoAspectRatioMap {
    public static final int[] $SwitchMap$dev$obtafen$core$NotebookVideoAspectRatio;

    static {
        int[] menuItems = new int[VideoMenuItem.values().length];
        try {
            menuItems[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            VideoMenuItem item = VideoMenuItem.SETTINGS;
            menuItems[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            VideoMenuItem item = VideoMenuItem.SETTINGS;
            menuItems[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] ratios = new int[NotebookVideoAspectRatio.values().length];
        // Each entry is guarded, so a constant that can't be resolved at run time leaves its slot
        // at 0 instead of aborting class initialization.
        try {
            ratios[NotebookVideoAspectRatio.PORTRAIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ratios[NotebookVideoAspectRatio.CLASSIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ratios[NotebookVideoAspectRatio.LANDSCAPE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$dev$obtafen$core$NotebookVideoAspectRatio = ratios;
    }
}
