/*
 * Ignores the value it receives and logs the current thread's name with a fixed message under the
 * tag CloudDrive.
 */
package cloud.alvania;

import com.alicloud.databox.opensdk.Consumer;
import layout.PreferenceFactory;

public final class AuthCallbackLogger implements Consumer<Object> {
    @Override // com.alicloud.databox.opensdk.Consumer
    public final void accept(Object obj) {
        PreferenceFactory.log(Thread.currentThread().getName(), ":开始授权回调", "CloudDrive");
    }
}
