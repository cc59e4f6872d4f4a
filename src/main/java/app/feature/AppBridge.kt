/*
 * Collects unrelated callbacks in one class, with a variant fixed at construction choosing
 * behavior: a preference summary, a class check, a screen opener, an extractor output that drops
 * all tracks, and typed flag reads for the companion's shared instances. The companion adds static
 * helpers for ALPN lists, okio paths, the database, the lock-screen decision and login navigation,
 * which read application-wide state.
 */
package app.feature

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.account.AccountStore
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import app.lock.LockChecker
import app.lock.LockStates
import app.login.LoginBridge
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import com.dylanc.longan.topActivity
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.F3_2
import com.google.android.gms.internal.measurement.M3_2
import com.google.android.gms.internal.measurement.N3_2
import com.google.android.gms.internal.measurement.O3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diff.common.bridge.CHLoginTarget
import java.io.EOFException
import layout.PreferenceFactory
import java.io.File
import java.sql.Clob
import java.util.concurrent.Executors
import okhttp3.Protocol
import okio.Buffer
import okio.Path
import okio.Path.Companion.toPath
import org.json.JSONException
import org.json.JSONObject

/**
 * Only apply and getFlagValue branch on variant; the summary, run and extractor callbacks behave
 * the same for every instance.
 */
open class AppBridge(@JvmField val variant: Int) : Runnable, ExtractorOutput,
    Preference.SummaryProvider<Preference>, com.alibaba.fastjson.util.Function<Any?, Any?>, FlagValueSource {

    /**
     * Requires an EditTextPreference; any other preference type fails the cast with
     * ClassCastException.
     */
    override fun provideSummary(preference: Preference): CharSequence? {
        val editTextPreference = preference as EditTextPreference
        // An empty or unset text yields the resource string; otherwise the text itself.
        return if (TextUtils.isEmpty(editTextPreference.text)) editTextPreference.context.getString(2131953180) else editTextPreference.text
    }

    /**
     * Variant 2 returns its input unchanged; any other variant needs a Class and answers whether
     * it is Clob or implements it, so a null or non-Class argument fails the cast.
     */
    override fun apply(o: Any?): Any? {
        return when (variant) {
            2 -> o
            else -> Clob::class.java.isAssignableFrom(o as Class<*>)
        }
    }

    /**
     * Opens PerActivity from the activity currently on top, with extras built from an empty pair
     * array.
     */
    override fun run() {
        val pairs = arrayOf<Pair<String, Any?>>()
        PreferenceFactory.navigate(
            topActivity,
            PerActivity::class.java,
            W1_2.x(*pairs),
            "Intent(this, T::class.java).putExtras(bundle)"
        )
    }

    override fun seekMap(seekMap: SeekMap) {}

    override fun endTracks() {}

    /**
     * Each call returns a new DiscardingTrackOutput, so an extractor can run against this output
     * while its samples are thrown away.
     */
    override fun track(id: Int, type: Int): TrackOutput {
        return DiscardingTrackOutput()
    }

    /**
     * Variant 19 yields a Boolean, 20 to 23 a Long, 24 an Int, and any other variant, 25 included,
     * the Boolean in the else branch; each cast throws if the flag holds another type.
     */
    override fun getFlagValue(): Any {
        // Each branch loads the flag registry before reading its flag
        return when (variant) {
            19 -> {
                FlagRegistry.flags
                M3_2.b.a.a as N3_2
                O3_2.a.b() as Boolean
            }
            20 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                S2_2.J.b() as Long
            }
            21 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                S2_2.y.b() as Long
            }
            22 -> {
                FlagRegistry.flags
                A3_2.b.get()
                C3_2.e.b() as Long
            }
            23 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                S2_2.j.b() as Long
            }
            // The Long is narrowed with toInt, keeping the low 32 bits: 4294967297 becomes 1.
            24 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                (S2_2.i0.b() as Long).toInt()
            }
            else -> {
                FlagRegistry.flags
                D3_2.b.get()
                F3_2.e.b() as Boolean
            }
        }
    }

    companion object {

        @JvmField
        var instance: AppBridge? = null

        /**
         * Shared instances, one per flag, each fixing the variant getFlagValue dispatches on.
         */
        @JvmField
        val PRIMARY_SWITCH = AppBridge(19)

        @JvmField
        val FIRST_LONG_SETTING = AppBridge(20)

        @JvmField
        val SECOND_LONG_SETTING = AppBridge(21)

        @JvmField
        val EXTRA_LONG_SETTING = AppBridge(22)

        @JvmField
        val THIRD_LONG_SETTING = AppBridge(23)

        @JvmField
        val INT_SETTING = AppBridge(24)

        @JvmField
        val SECONDARY_SWITCH = AppBridge(25)

        /**
         * Keeps every protocol except HTTP_1_0 in input order, duplicates included, and maps each
         * to its ALPN name through toString, for example HTTP_2 to h2; an empty list gives an
         * empty result.
         */
        @JvmStatic
        fun alpnProtocolNames(protocols: List<Protocol>): ArrayList<String> {
            val filtered = ArrayList<Protocol>()
            for (protocol in protocols) {
                if (protocol != Protocol.HTTP_1_0) {
                    filtered.add(protocol)
                }
            }
            val names = ArrayList<String>(filtered.size)
            for (protocol in filtered) {
                names.add(protocol.toString())
            }
            return names
        }

        @JvmStatic
        @Throws(EOFException::class)
        fun concatLengthPrefixed(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer()
            for (name in alpnProtocolNames(protocols)) {
                buffer.writeByte(name.length)
                buffer.writeUtf8(name)
            }
            return buffer.readByteArray(buffer.size)
        }

        @JvmStatic
        fun toPath(s: String, normalize: Boolean): Path {
            return s.toPath(normalize)
        }

        @JvmStatic
        fun fileToPath(file: File): Path {
            val s = file.toString()
            return toPath(s, false)
        }

        @JvmStatic
        fun getDatabase(): AppDatabase {
            return LockTimeApplication.databaseLazy.value as AppDatabase
        }

        @JvmStatic
        fun isDalvik(): Boolean {
            return "Dalvik" == System.getProperty("java.vm.name")
        }

        @JvmStatic
        fun shouldShowLock(): Boolean {
            val lockEnabled = LockTimeApplication.lockEnabled
            val application = LockTimeApplication.instance
            val exempt = if (application != null) {
                LockChecker.isExempt(application)
            } else {
                true
            }
            val state = LockStates.current
            val stateLock = state.lock
            // The suspended flag is read under the state's own lock, and finally releases it even
            // if the read throws.
            stateLock.lock()
            val suspended: Boolean
            try {
                suspended = state.suspended
            } finally {
                stateLock.unlock()
            }
            return lockEnabled && !exempt && !suspended
        }

        @JvmStatic
        fun openLogin(activity: Activity, loginTarget: CHLoginTarget) {
            if (AccountStore.currentAccount() == null) {
                when (loginTarget) {
                    CHLoginTarget.CHINA_LOGIN -> {
                        LoginBridge.get().jump2ChannelLogin(activity)
                        // Returning here keeps the account manager screen below from opening as
                        // well.
                        return
                    }
                    CHLoginTarget.EMAIL_LOGIN -> {
                        val pairs = arrayOf<Pair<String, Any?>>()
                        PreferenceFactory.navigate(
                            topActivity,
                            CHFormConfigurationActivity::class.java,
                            W1_2.x(*pairs),
                            "Intent(this, T::class.java).putExtras(bundle)"
                        )
                        return
                    }
                }
            }
            val pairs = arrayOf<Pair<String, Any?>>()
            PreferenceFactory.navigate(
                topActivity,
                CHEmailAccountManagerActivity::class.java,
                W1_2.x(*pairs),
                "Intent(this, T::class.java).putExtras(bundle)"
            )
        }

        /** The login entry as the WeChat sign-in task calls it, once signed in; see [openLogin]. */
        @JvmStatic
        fun navigate(activity: Activity, loginTarget: CHLoginTarget) = openLogin(activity, loginTarget)
    }
}
