/*
 * Supplies flag values by an integer kind and handles two UI events, the image-compression switch
 * and sound-recorder callbacks. getFlagValue switches on the kind fixed at construction, and the
 * companion keeps shared instances of kind 1 and kinds 18 to 25. The switch handler sets up
 * PrefsStore on first use and then writes the chosen style to IMG_COMPRESS_STYLE. It also copies
 * the style into the compressStyle config so the stored and in-memory values agree.
 */
package app.common2

import app.dispatch5.MultiTypeHandler
import app.util7.AppUtils.Companion as ImageCompressConfig
import app.measurement.FlagRegistry
import app.common2.PrefsStore as PreferenceStore
import app.measurement.FlagValueSource
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchListener
import app.util5.AppUtils
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.h3_2
import com.lp.common.uimodule.switcher.SwitchButton
import layout.PreferenceFactory

open class FlagProvider(@JvmField val kind: Int) :
    SwitchListener, FlagValueSource,
    com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordStateListener
{
    // reporter and instance start as null and are not assigned anywhere in this class.
    companion object {
        @JvmField
        var reporter: MultiTypeHandler? = null
        @JvmField
        var instance: FlagProvider? = null
        @JvmField
        val FLAG_1 = FlagProvider(1)
        @JvmField
        val FLAG_18 = FlagProvider(18)
        @JvmField
        val FLAG_19 = FlagProvider(19)
        @JvmField
        val FLAG_20 = FlagProvider(20)
        @JvmField
        val FLAG_21 = FlagProvider(21)
        @JvmField
        val FLAG_22 = FlagProvider(22)
        @JvmField
        val FLAG_23 = FlagProvider(23)
        @JvmField
        val FLAG_24 = FlagProvider(24)
        @JvmField
        val FLAG_25 = FlagProvider(25)
    }

    override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
        // Checked maps to style 0 and unchecked to style 1; each branch initialises the store on
        // its own before writing, setting preferences before instance.
        if (isChecked) {
            if (PreferenceStore.instance == null) {
                val context = AppUtils.context
                val store = PreferenceStore(17)
                PreferenceStore.preferences =
                    PreferenceFactory.open(0, context.applicationContext, context.packageName, "_preferences")
                PreferenceStore.instance = store
            }
            // putInt takes the value first and the key second here, the reverse of putBoolean's
            // order in CameraCompat.
            PreferenceStore.putInt(0, "IMG_COMPRESS_STYLE")
            ImageCompressConfig.compressStyle = 0
            return
        }
        if (PreferenceStore.instance == null) {
            val context = AppUtils.context
            val store = PreferenceStore(17)
            PreferenceStore.preferences =
                PreferenceFactory.open(0, context.applicationContext, context.packageName, "_preferences")
            PreferenceStore.instance = store
        }
        PreferenceStore.putInt(1, "IMG_COMPRESS_STYLE")
        ImageCompressConfig.compressStyle = 1
    }

    override fun getFlagValue(): Any? {
        // Unlike CameraCompat, kind 18 has no branch and, with kinds 1 and 25, returns a Long from
        // the else branch. Kinds 19, 22 and 23 narrow to Int with toInt, which keeps only the low
        // 32 bits (4294967297L gives 1).
        return when (kind) {
            19 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                (S2_2.q0.b() as Long).toInt() // Int
            }
            20 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                S2_2.Q.b() as Long // Long
            }
            21 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                S2_2.p0.b() as Long // Long
            }
            22 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                (S2_2.d.b() as Long).toInt() // Int
            }
            23 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                (S2_2.W.b() as Long).toInt() // Int
            }
            24 -> {
                // Kind 24 is the only branch returning Boolean; the discarded cast above its value
                // throws ClassCastException if the stored object has another type.
                FlagRegistry.allFlags
                f3_2.b.a.a as g3_2
                h3_2.b.b() as Boolean // Boolean
            }
            else -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                S2_2.a.b() as Long // Long
            }
        }
    }

    /** The sound recorder's state (kind 7, RecordHelper.stateListener): logged. */
    override fun onStateChange(state: com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordHelper.RecordState) {
        MembershipHelper.formatRecordState(state)
    }

    /** A recorder error (kind 7): logged. */
    override fun onError(error: String) {
        // The current thread name is prefixed so the log shows which thread reported the recorder
        // error.
        android.util.Log.e("SoundRecordView", Thread.currentThread().name + ":录音onError error:" + error)
    }
}
