package app.util4

import android.content.Context
import androidx.annotation.RequiresApi

/** The virtual device a context is associated with (API 34). */
@RequiresApi(34)
object DeviceContextCompat {
    @JvmStatic
    fun getDeviceId(context: Context): Int = context.deviceId

    @JvmStatic
    fun createDeviceContext(context: Context, deviceId: Int): Context = context.createDeviceContext(deviceId)
}
