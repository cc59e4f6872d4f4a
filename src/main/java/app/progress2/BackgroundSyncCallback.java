package app.progress2;

/**
 * Told how a background cloud-drive sync (ErrorReporter.executeBackgroundSyncCloudDrive) goes:
 * its start, a message to show, a failure, or its end.
 */
public interface BackgroundSyncCallback {
    void onSyncStarted();

    void onSyncMessage(String message);

    void onSyncFailed();

    void onSyncFinished();
}
