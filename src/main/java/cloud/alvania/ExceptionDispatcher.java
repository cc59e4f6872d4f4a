/*
 * A Runnable that carries an exception to a DiaryActionHandler. run passes the stored exception to
 * onLoginError, and does nothing when the handler is null.
 */
package cloud.alvania;

import app.diary.DiaryActionHandler;

public final class ExceptionDispatcher implements Runnable {
    public final int mode;
    public final DiaryActionHandler callback;
    public final Exception error;

    public ExceptionDispatcher(DiaryActionHandler diaryActionHandler, Exception exc, int i) {
        this.mode = i;
        this.callback = diaryActionHandler;
        this.error = exc;
    }

    @Override
    public final void run() {
        DiaryActionHandler diaryActionHandler = this.callback;
        if (diaryActionHandler != null) {
            diaryActionHandler.onLoginError(this.error);
        }
    }
}
