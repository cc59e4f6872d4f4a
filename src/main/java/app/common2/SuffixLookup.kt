/*
 * SuffixLookup follows the same pattern as ProbeSupplier: kind chooses the flag branch in
 * getFlagValue, and the companion object holds shared instances for the kinds in use. The other
 * overrides ignore kind: test accepts a NetworkInfo or null, getTime returns wall-clock
 * milliseconds, and onCheckedChanged stores the media-folder toggle after setting up
 * AppPreferences on first use.
 */
package app.common2

import android.net.NetworkInfo
import app.common.util.AppContextProvider
import app.data.query.ObjectPredicate
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import layout.PreferenceFactory as SharedPrefsFactory
import app.common2.PrefsStore as AppPreferences
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchToggleListener
import app.time.TimeSource
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.F3_2
import com.google.android.gms.internal.measurement.G3_2
import com.google.android.gms.internal.measurement.H3_2
import com.google.android.gms.internal.measurement.I3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.c3_2
import com.google.android.gms.internal.measurement.d3_2
import com.google.android.gms.internal.measurement.e3_2
import com.lp.common.uimodule.switcher.SwitchButton

class SuffixLookup : TimeSource, ObjectPredicate,
    SwitchToggleListener, FlagValueSource {
    /**
     * Only getFlagValue reads this; kinds outside 18 to 24 take the else branch.
     */
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    override fun test(s: Any?): Boolean {
        return s is NetworkInfo || s == null
    }

    /**
     * Wall-clock time can jump when the clock is changed, unlike elapsed realtime, so it suits
     * timestamps more than durations.
     */
    override fun getTime(): Long {
        return System.currentTimeMillis()
    }

    override fun onCheckedChanged(switchButton: SwitchButton, enabled: Boolean) {
        // prefs is opened before instance is published, so any caller that sees instance also
        // finds prefs set.
        if (AppPreferences.instance == null) {
            val context = AppContextProvider.context
            val preferences = AppPreferences(17)
            AppPreferences.prefs =
                SharedPrefsFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            AppPreferences.instance = preferences
        }
        // Only storage is written here; no in-memory setting is updated and no event is passed on.
        AppPreferences.putBoolean("BROWSE_MEDIA_FOLDERS", enabled)
    }

    /**
     * Boolean is returned for 18, 24 and the else branch, String for 19, Long for 20, and Int for
     * 21, 22 and 23.
     */
    override fun getFlagValue(): Any {
        when (kind) {
            18 -> {
                c3_2.b.a.a as d3_2
                return e3_2.a.b() as Boolean
            }
            19 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.n.b() as String
            }
            20 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.f0.b() as Long
            }
            21 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return (S2_2.t.b() as Long).toInt()
            }
            22 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                // Kind 22 narrows to Int here, while ProbeSupplier returns a Long for the same
                // kind.
                return (S2_2.j0.b() as Long).toInt()
            }
            23 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return (S2_2.v.b() as Long).toInt()
            }
            24 -> {
                FlagRegistry.flags
                D3_2.b.get()
                return F3_2.f.b() as Boolean
            }
            else -> {
                G3_2.b.a.a as H3_2
                return I3_2.a.b() as Boolean
            }
        }
    }

    companion object {
        @JvmField
        var cachedInstance: SuffixLookup? = null

        /**
         * Kind 1 matches no listed branch, so getFlagValue on this instance takes the else branch
         * just as kind 25 does.
         */
        @JvmField
        val identityInstance: SuffixLookup = SuffixLookup(1)

        @JvmField
        val booleanSource: SuffixLookup = SuffixLookup(18)

        @JvmField
        val stringSource: SuffixLookup = SuffixLookup(19)

        @JvmField
        val longSource: SuffixLookup = SuffixLookup(20)

        @JvmField
        val intSource: SuffixLookup = SuffixLookup(21)

        @JvmField
        val longLimitSource: SuffixLookup = SuffixLookup(22)

        @JvmField
        val intLimitSource: SuffixLookup = SuffixLookup(23)

        @JvmField
        val booleanValueSource: SuffixLookup = SuffixLookup(24)

        @JvmField
        val defaultBooleanSource: SuffixLookup = SuffixLookup(25)

    }
}
