package draw;

import app.media.util.FileMoveUtils;

import app.dispatch2.SaveCallback;

public interface DrawScope extends unit.AnalyticsResult {
    /**
     * j and j2 are passed to draw(), and the mask i marks which arguments were omitted.
     */
    static void drawWithDefaults(DrawScope drawScope, long j, long j2, int i) {
        // Bit 4 of the mask means the size was omitted: use the area left from the origin.
        if ((i & 4) != 0) {
            long size = drawScope.getSize();
            j2 = FileMoveUtils.pack(geometry.ActivityFlow.width(size) - geometry.CloudJsonParser.x(0L), geometry.ActivityFlow.height(size) - geometry.CloudJsonParser.y(0L));
        }
        drawScope.draw(j, j2);
    }

    void draw(long j, long j2);

    SaveCallback getDrawContext();

    /**
     * Works only when the draw context's target is a DrawContextImpl. Any other target makes the
     * cast throw ClassCastException.
     */
    default long getSize() {
        return ((DrawContextImpl) getDrawContext().target).state.size;
    }
}
