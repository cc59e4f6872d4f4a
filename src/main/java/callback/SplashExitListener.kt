package callback

import android.view.View
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import app.launch.SplashHelper

/**
 * Exit of LaunchActivity's system splash (kind 1): the system splash view is removed at once, the
 * layout's own splash image fades out, and then [onExit] continues the launch.
 */
class SplashExitListener(
    private val helper: SplashHelper,
    private val kind: Int,
    private val onExit: () -> Unit
) : SplashScreen.OnExitAnimationListener {
    override fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider) {
        splashScreenViewProvider.remove()
        val view = helper.splashView
        if (view == null) {
            onExit()
            return
        }
        view.animate().alpha(0f).setDuration(300L).withEndAction {
            view.visibility = View.INVISIBLE
            onExit()
        }.start()
    }
}
