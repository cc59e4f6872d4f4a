package app.frames

import java.io.Closeable

/** Reads the frames of one HTTP/2 connection, one frame per call, for a frame handler. */
interface FrameReader : Closeable {
    /**
     * Reads the next frame and hands it to [handler]; false at the end of the stream. With
     * [requireSettings] the frame must be the SETTINGS preface.
     */
    fun nextFrame(requireSettings: Boolean, handler: Any): Boolean
}
