package aliyun

/**
 * The Aliyun Drive SDK state the app keeps: the server-prepared state held as the access token
 * while a sign-in is pending (cleared when it ends), and the drive client built at sign-in. Aliyun
 * Drive is a sign-in service that can't run here, so no client is ever built.
 */
object AliyunpanSdk {
    @JvmStatic
    var accessToken: String? = null

    @JvmStatic
    var cachedClient: androidx.work.impl.model.i_2? = null
}
