package config

/** Settings of the payment SDK. Statistics are stored on a background thread by default. */
class SdkConfig private constructor() {
    @Volatile
    private var asyncEnabled: Boolean = true

    fun isAsyncEnabled(): Boolean = asyncEnabled

    fun setAsyncEnabled(enabled: Boolean) {
        asyncEnabled = enabled
    }

    companion object {
        private val instance = SdkConfig()

        @JvmStatic
        fun getInstance(): SdkConfig = instance
    }
}
