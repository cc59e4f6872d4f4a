package app.diary.adapter

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.core.content.ContextCompat
import androidx.fragment.app.BackStackRecord
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.work.impl.model.m_2
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.util.TypeUtils
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.Z2_2
import com.google.android.gms.internal.measurement.a3_2
import com.google.android.gms.internal.measurement.b3_2
import com.google.android.gms.internal.measurement.i3
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.k3_2
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.review.DiaryComment
import app.clouddrive.DriveAccountManager
import app.dispatch4.AppUtils
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.TimelineEvent
import app.holders.HolderFactory
import app.keys.KeyProvider
import app.measurement.FlagRegistry
import app.measurement.FlagSupplier
import app.media.util.DateParser
import app.results.SettingResult
import app.settings.PropertyConverter
import app.settings.SettingResolver
import app.sources.HolderSource
import java.math.BigDecimal
import java.sql.Date
import java.util.Calendar

// Library internals (Play measurement default flags and their shared instances kind19..25, AppCompat menu presenter
// callback, Preference summary, fastjson date function, DynamiteModule version choice, key/holder factories) moved
// verbatim out of DiaryMultiAdapter: only kinds 3, 4, 7 and 16 are constructed.
private class DiaryMultiAdapterLibraryCopies(private val kind: Int) : KeyProvider, HolderFactory, MenuPresenter.Callback,
    Preference.SummaryProvider<Preference>, com.alibaba.fastjson.util.Function<Any?, Any?>, SettingResolver, FlagSupplier {
    companion object {
        /**
         * Shared instances, one per kind from 19 to 25, each selecting its own default-value
         * branch.
         */
        val kind19 = DiaryMultiAdapter(19)

        val kind20 = DiaryMultiAdapter(20)

        val kind21 = DiaryMultiAdapter(21)

        val kind22 = DiaryMultiAdapter(22)

        val kind23 = DiaryMultiAdapter(23)

        val kind24 = DiaryMultiAdapter(24)

        val kind25 = DiaryMultiAdapter(25)
    }

    override fun onCloseMenu(
        menu: MenuBuilder, 
        visible: Boolean
    ) {
    }

    /**
     * Each branch touches the flag registry and a holder before reading its value. The cast throws
     * ClassCastException if the stored value has another type.
     */
    override fun getDefaultValue(): Any? {
        when (kind) {
            19 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.e.b() as String
            }
            20 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.L.b() as Long
            }
            21 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.V.b() as Long
            }
            22 -> {
                FlagRegistry.flags
                A3_2.b.get()
                return C3_2.b.b() as Long
            }
            23 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.D.b() as String
            }
            24 -> {
                FlagRegistry.flags
                i3.b.a.a as j3_2
                return k3_2.c.b() as Boolean
            }
            else -> {
                FlagRegistry.flags
                Z2_2.b.a.a as a3_2
                return b3_2.b.b() as Boolean
            }
        }
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return false
    }

    override fun shutdown() {
        throw NullPointerException()
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        // The cast throws ClassCastException for any preference that is not a ListPreference.
        val listPreference = preference as ListPreference
        val title: CharSequence? = listPreference.entry
        return if (TextUtils.isEmpty(title)) {
            listPreference.context.getString(2131953180)
        } else title
    }

    override fun createHolder(source: HolderSource, value: Any?): m_2 {
        throw NullPointerException()
    }

    override fun keyName(): String {
        return "version"
    }

    /**
     * Converts a value to java.sql.Date. Null, an empty string, "null" and "NULL" give null. A
     * java.sql.Date is returned as is. Other dates and numbers become epoch millis. Example:
     * "1000" or 1000L gives Date(1000), and 0 throws.
     */
    override fun apply(value: Any?): Any? {
        if (value == null) {
            return null
        } else if (value is Date) {
            return value
        } else if (value is java.util.Date) {
            return Date(value.time)
        } else {
            var millis = 0L
            
            if (value is Calendar) {
                millis = value.timeInMillis
                // A Calendar returns before the positivity check, so pre-1970 calendars are
                // accepted.
                return Date(millis)
            } else {
                if (value is BigDecimal) {
                    millis = TypeUtils.longValue(value)
                } else if (value is Number) {
                    millis = value.toLong()
                }
                
                if (value is String) {
                    val strVal = value as String
                    if (strVal.length == 0 || "null" == strVal || "NULL" == strVal) {
                        return null
                    }
                    
                    // Numeric strings are taken as epoch millis; anything else must parse as a
                    // date or the cast fails.
                    if (TypeUtils.isNumber(strVal)) {
                        millis = java.lang.Long.parseLong(strVal)
                    } else {
                        val reader = DateParser(strVal)
                        if (!reader.scanDate(false)) {
                            throw JSONException("can not cast to Timestamp, value : " + strVal)
                        }
                        millis = reader.calendar.time.time
                    }
                }
                
                // Non-positive millis are rejected. An unsupported input type leaves millis at 0
                // and is rejected here as well.
                if (millis <= 0L) {
                    throw JSONException("can not cast to Date, value : " + value)
                }
                
                return Date(millis)
            }
        }
    }

    /**
     * choice is 0 when both values are 0, -1 when local >= remote, and 1 otherwise. Examples: (3,
     * 5) gives 1, (5, 5) gives -1, (0, 0) gives 0.
     */
    override fun resolveSetting(context: Context, key: String, prefValue: PropertyConverter): SettingResult {
        val result = SettingResult()
        result.local = prefValue.readLocal(context, key)
        result.remote = prefValue.readRemote(context, key, true)
        
        val value = result.local
        val defaultVal = result.remote
        result.choice = if (value == 0 && defaultVal == 0) {
            0
        } else if (value >= defaultVal) {
            -1
        } else {
            1
        }
        
        return result
    }

}
