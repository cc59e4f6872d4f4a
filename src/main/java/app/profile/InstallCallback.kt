package app.profile

import java.io.Serializable

/** Told the outcome of installing the app's baseline profile, and of its diagnostics. */
interface InstallCallback {
    /** [code] is one of the profile installer's result codes; [detail] the error, if any. */
    fun reportInstallResult(code: Int, detail: Serializable?)

    fun onDiagnostic()
}
