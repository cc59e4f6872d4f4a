package app.progress2;

/**
 * Receives the progress of a long task: a fraction from 0 to 1, or -1 for a failure and -2 for a
 * cancellation. onProgressDetail carries the same fraction with the texts and byte counts to show;
 * by default it passes the fraction on to onProgress.
 */
public interface ProgressListener {
    void onProgress(float progress);

    default void onProgressDetail(float progress, ProgressDetail detail) {
        onProgress(progress);
    }
}
