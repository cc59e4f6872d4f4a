package app.holders

/**
 * Holds a camera's configuration; [config] is the camera's CameraInfoInternal, which answers the
 * supported output resolutions per image format (TaskDispatcher case 26 asks for format 34).
 */
interface CameraConfigHolder {
    val config: Any?
}
