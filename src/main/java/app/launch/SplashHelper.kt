package app.launch

import android.widget.ImageView
import androidx.core.splashscreen.SplashScreen

/**
 * What LaunchActivity keeps of its splash: the installed SplashScreen (null when it could not be
 * installed) and the layout's own splash image that takes over when the system splash exits.
 */
class SplashHelper {
    @JvmField
    var splashScreen: SplashScreen? = null
    @JvmField
    var splashView: ImageView? = null
}
