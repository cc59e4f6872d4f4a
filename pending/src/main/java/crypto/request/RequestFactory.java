/*
 * Builds BaiduPanGateway instances with code 27, a MessageHeader of the requested type and the
 * caller's supplier, all sharing one static CameraCompat built with 15.
 */
package crypto.request;

import app.cloud.baidu.BaiduPanGateway;
import app.common2.CameraCompat;

public abstract class RequestFactory {
    public static final CameraCompat pool = new CameraCompat(15);

    public static BaiduPanGateway create(int type, ValueSupplier supplier) {
      return new BaiduPanGateway(27, new message.MessageHeader(type), supplier, pool);
    }
}
