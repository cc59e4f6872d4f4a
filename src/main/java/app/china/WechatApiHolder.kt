package app.china

import com.tencent.mm.opensdk.openapi.IWXAPI

/** The WeChat API registered at startup (AppStartupRunnable kind 0); null until then. */
object WechatApiHolder {
    @JvmStatic
    var api: IWXAPI? = null
}
