package viewcompat

import android.view.WindowInsetsController

/**
 * Status bar text colour through the platform WindowInsetsController (API 30 and later):
 * dark text sets APPEARANCE_LIGHT_STATUS_BARS, light text clears it.
 */
object WindowInsetsControllerHelper {
    @JvmStatic
    fun useDarkStatusBarText(controller: WindowInsetsController) {
        controller.setSystemBarsAppearance(
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
    }

    @JvmStatic
    fun useLightStatusBarText(controller: WindowInsetsController) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    }
}
