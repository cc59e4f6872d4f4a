package richeditor.view;

import app.style.CardStyle;
import java.io.File;
import android.view.View;
import kotlin.Pair;

import kotlin.jvm.functions.Function1;

/**
 * What the rich editor needs from the screen that hosts it: where the entry's media files live,
 * the margins and size limits of media blocks, the style of media cards and how far the input
 * bar covers the editor. The host sets one on the editor (HyperTextEditorView.outInfoGetter) and
 * the editor hands it to each media block it creates.
 */
public interface InfoGetter {

    /** Horizontal (x) and vertical (y) margins of a media block, in px. */
    final class Margins {
        public final int marginX;
        public final int marginY;

        public Margins(int marginX, int marginY) {
            this.marginX = marginX;
            this.marginY = marginY;
        }

        public int getHorizontalMargin() {
            return marginX;
        }

        public int getVerticalMargin() {
            return marginY;
        }
    }

    Margins getMargins();

    default Margins getLayoutConfig() {
        return getMargins();
    }

    /** Width and height that media blocks must fit in, or null to use the screen. */
    Pair<Integer, Integer> getContainerSize();

    default Pair<Integer, Integer> getMaxSize() {
        return getContainerSize();
    }

    /** Display size of a media file of [size] in a block at most [maxWidth] px wide. */
    default Pair<Integer, Integer> adjustImageSize(Pair<Integer, Integer> size, int maxWidth) {
        int w = size.getFirst();
        int h = size.getSecond();
        if (w <= 0 || h <= 0 || maxWidth <= 0) {
            return size;
        }
        return new Pair<>(maxWidth, Math.max(1, (int) ((long) h * maxWidth / w)));
    }

    default Pair<Integer, Integer> adjustSize(Pair<Integer, Integer> size, int maxWidth) {
        return adjustImageSize(size, maxWidth);
    }

    /** Folder of the entry's pictures. */
    File getPicFolder();

    default File mediaDirectory() {
        return getPicFolder();
    }

    /** Folder of the entry's videos. */
    File getVideoDir();

    /** Cover picture of a video, kept beside the pictures under the video's name. */
    default File getThumbFile(String videoName) {
        File file = new File(getPicFolder(), videoName + ".jpg");
        return file.exists() ? file : null;
    }

    /** Path of the entry's sound folder, or null when there is none. */
    String getSoundDir();

    /** Style of media cards, or null for the default. */
    CardStyle getCardStyle();

    /** A picture block was tapped: the host shows the picture at [imagePath]. */
    default void onImageClick(View block, String imagePath, boolean fromPreview) {
    }

    /**
     * The user asks to delete a media block. The host may confirm first; [remove] deletes the
     * block when invoked with true. Without a confirmation step the block goes at once.
     */
    default void deleteImage(@SuppressWarnings("rawtypes") Function1 remove) {
        remove.invoke(Boolean.TRUE);
    }

    default void deleteVideo(@SuppressWarnings("rawtypes") Function1 remove) {
        remove.invoke(Boolean.TRUE);
    }

    default void deleteSound(@SuppressWarnings("rawtypes") Function1 remove) {
        remove.invoke(Boolean.TRUE);
    }

    /** Whether the edit texts take several lines (true) or one. */
    default boolean isEnabled() {
        return true;
    }

    /** How many px of the line whose bottom is at [bottomInScreen] the input bar covers. */
    int getOffsetBelowInputBar(int bottomInScreen);
}
