/*
 * Serves two roles chosen by an integer kind. As a switch listener, it saves a fast-edit flag to
 * shared preferences. As a flag value source, it reads one of several measurement flags and
 * returns it as the type that kind calls for. Preset instances in the companion fix the kinds 19
 * through 25, and the kind also decides the toString text. The companion also builds straight-line
 * paths and checks whether the caller is on the main thread.
 */
package app.common2

import android.graphics.Path
import android.os.Looper

import app.common.util.AppContextProvider
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import layout.PreferenceFactory as PrefsFactory
import app.settings.AppSettingsUtils
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as OnSwitchChangedListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task

import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.h3_2
import com.lp.common.uimodule.switcher.SwitchButton


class SettingsProvider(@JvmField val kind: Int, option: Boolean) : OnSwitchChangedListener,
    FlagValueSource {

    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        // On the first toggle, this creates the shared store, opens its preferences from the
        // application context and registers it, so the write below has somewhere to go; later
        // toggles reuse that store.
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.preferences = PrefsFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
        // The preference and the in-memory AppSettingsUtils field get the same value, so code
        // reading either one sees the toggle at once.
        PrefsStore.writeBoolean("FAST_EDIT_MODE", checked)
        AppSettingsUtils.fast_edit_mode = checked
    }

    override fun toString(): String {
        return when (kind) {
            16 -> "Adobe XMP Core 5.1.0-jc003"
            else -> super.toString()
        }
    }

    override fun getFlagValue(): Any {
        // Each kind reads a different flag. Kinds 19, 21 and 22, and any other kind such as 25,
        // narrow a Long to Int; 20 and 23 return the Long; 24 returns a Boolean. Callers must cast
        // the result to the type that matches the kind.
        return when (this.kind) {
            19 -> {
                // Both of these reads come before the flag itself, and their values are discarded.
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.k0.b() as Long).toInt()
            }
            20 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                S2_2.R.b() as Long
            }
            21 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.s0.b() as Long).toInt()
            }
            22 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.q.b() as Long).toInt()
            }
            23 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                S2_2.Z.b() as Long
            }
            24 -> {
                FlagRegistry.registeredFlags
                f3_2.b.a.a as g3_2
                h3_2.a.b() as Boolean
            }
            else -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.n0.b() as Long).toInt()
            }
        }
    }

    companion object {
        @JvmField
        val intSourceB = SettingsProvider(19, false)

        @JvmField
        val intSourceC = SettingsProvider(20, false)

        @JvmField
        val intSourceD = SettingsProvider(21, false)

        @JvmField
        val intSourceE = SettingsProvider(22, false)

        @JvmField
        val intSourceF = SettingsProvider(23, false)

        @JvmField
        val intSourceG = SettingsProvider(24, false)

        /**
         * Kind 25 has no branch of its own in getFlagValue, so it takes the else case and yields
         * an Int.
         */
        @JvmField
        val intSourceH = SettingsProvider(25, false)

        @JvmStatic
        fun createLine(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            // Returns a new path holding one straight segment from the start point to the end
            // point; each call builds a separate path.
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        fun isMainThread(): Boolean {
            // True only when the calling thread's looper is the main looper; a thread with no
            // looper gets null, so the result is false.
            return Looper.myLooper() == Looper.getMainLooper()
        }
    }
}

// The continuation of a Play services task: any result continues as a task resolved to a Boolean.
private typealias TaskContinuation = SuccessContinuation<Any?, Boolean>

/**
 * A task whose result is a Boolean, matching the result type of the continuation above.
 */
private typealias ResultTask = Task<Boolean>
