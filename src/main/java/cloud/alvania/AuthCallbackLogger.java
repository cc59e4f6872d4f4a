package cloud.alvania;

import garrofen.client.EventListener;
import layout.PreferenceFactory;

/**
 * Ignores the event object. Only the current thread's name and a fixed message are logged.
 */
public final class AuthCallbackLogger implements EventListener {
    @Override // garrofen.client.EventListener
    public final void accept(Object obj) {
        PreferenceFactory.log(Thread.currentThread().getName(), ":开始授权回调", "CloudDrive");
    }
}
