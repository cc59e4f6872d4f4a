// Library copies moved verbatim out of MembershipHelper. The tree
// builds MembershipHelper for its companion (calculateBenefits, the flag instances) and as plain
// instances whose members nobody calls; these overrides copy library internals that nothing
// reaches: fastjson's java.sql date codecs (apply), an OAID SDK's OpenID reader (getOpenId), the
// heytap market review launcher (openMarketReview), a stack trace trimmer (filterStackTrace),
// CameraX config lookups (u), and measurement flag suppliers (supportsFlag, getDomain,
// newInstance, resolveValue). The original class header is kept below. Stays in pending.
package app.common2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.common2.MembershipHelper.Companion.launchMarketPage
import android.content.pm.PackageManager
import android.database.Cursor
import androidx.camera.core.impl.V_2
import androidx.camera.core.impl.W_2
import cache.OpenIdCache
import com.alibaba.fastjson.JSONException
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.K2_2
import com.google.android.gms.internal.measurement.L2_2
import com.google.android.gms.internal.measurement.M2_2
import com.google.android.gms.internal.measurement.N2_2
import com.google.android.gms.internal.measurement.O2_2
import com.google.android.gms.internal.measurement.P2_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.c4_2
import com.google.android.gms.internal.measurement.d4_2
import domain.DomainProvider
import factory.InstanceFactory
import flags.FlagSupport
import dev.livemedia.gallery.LiveMediaGallery
import app.measurement.FlagRegistry
import measurement.FlagValueSupplier
import oaid.OpenIdReader
import app.media.util.DateParser
import provider.ByteCache
import reflection.ReflectionCache
import registry.Registrable
import review.MarketReviewHandler
import stacktrace.StackTraceTrimmer
import supplier.DefaultSupplier
import java.math.BigDecimal
import java.sql.Date
import java.sql.Time
import java.sql.Timestamp
import java.util.Calendar

private class MembershipHelperLibraryCopies(@JvmField val kind: Int) : com.alibaba.fastjson.util.Function<Any?, Any?>, MarketReviewHandler, OpenIdReader,
    StackTraceTrimmer, InstanceFactory<Any>, V_2, DomainProvider, FlagSupport, Registrable, FlagValueSupplier<Any> {

    override fun supportsFlag(primitiveType: Int): Boolean {
        return false
    }

    /**
     * 处理市场评分逻辑
     */
    override fun openMarketReview(context: Context?): Boolean {
        // startActivityForResult needs an Activity, so any other context returns false without
        // trying a store.
        val activity = context as? Activity ?: return false

        // 构建应用商店评论链接
        val marketUri = Uri.parse("oaps://mk/developer/comment?pkg=${activity.packageName}")

        val version = try {
            context.packageManager.getPackageInfo("com.heytap.market", PackageManager.GET_META_DATA).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            -1L
        }

        // An installed store needs versionCode 84000 or higher. A missing package yields -1 and
        // fails the check, so the second package is tried next.
        if (version >= 84000L) {
            return launchMarketPage(activity, marketUri, "com.heytap.market")
        }

        val version1 = try {
            context.packageManager.getPackageInfo("com.oppo.market", PackageManager.GET_META_DATA).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            -1L
        }

        if (version1 >= 84000L) {
            return launchMarketPage(activity, marketUri, "com.oppo.market")
        }

        return false
    }

    /**
     * With kind 2 this answers whether the class is the java.sql Date, Time or Timestamp type.
     * Every other kind converts the value to a Timestamp, and null in gives null out.
     */
    override fun apply(value: Any?): Any? {
        when (kind) {
            2 -> {
                val clazz = value as Class<*>?
                return clazz == Date::class.java || clazz == Time::class.java || clazz == Timestamp::class.java
            }

            else -> {
                var timestamp: Timestamp? = null
                if (value != null) {
                    if (value is Calendar) {
                        timestamp = Timestamp(value.timeInMillis)
                    } else if (value is Timestamp) {
                        timestamp = value
                    } else if (value is java.util.Date) {
                        timestamp = Timestamp(value.time)
                    } else {
                        // A value that is not a Calendar, Date, Number or String keeps millis at
                        // 0, so the result is the epoch.
                        var millis: Long =
                            if (value is BigDecimal) com.alibaba.fastjson.util.s_2.b0(value) else if (value is Number) value.toLong() else 0L
                        if (value is String) {
                            var format: String = value
                            // An empty string and the literal texts "null" and "NULL" all yield
                            // null instead of an error.
                            if (format.length == 0 || "null" == format || "NULL" == format) {
                                return null
                            }
                            if (format.endsWith(".000000000")) {
                                format = com.tencent.mm.opensdk.modelbiz.a_2.g(10, 0, format)
                            } else if (format.endsWith(".000000")) {
                                format = com.tencent.mm.opensdk.modelbiz.a_2.g(7, 0, format)
                            }

                            // yyyy-MM-dd HH:mm:ss.SSSSSSSSS
                            if (format.length == 29 && format[4] == '-' && format[7] == '-' && format[10] == ' ' &&
                                format[13] == ':' && format[16] == ':' && format[19] == '.'
                            ) {
                                val y1 = format[0]
                                val y2 = format[1]
                                val y3 = format[2]
                                val y4 = format[3]
                                val year =
                                    if (y1 < '0' || y1 > '9' || y2 < '0' || y2 > '9' || y3 < '0' || y3 > '9' || y4 < '0' || y4 > '9')
                                        -1
                                    else {
                                        (y1 - '0') * 1000 + (y2 - '0') * 100 + (y3 - '0') * 10 + (y4 - '0')
                                    }
                                val month = com.alibaba.fastjson.util.s_2.d0(format[5], format[6])
                                val day = com.alibaba.fastjson.util.s_2.d0(format[8], format[9])
                                val hour = com.alibaba.fastjson.util.s_2.d0(format[11], format[12])
                                val minute = com.alibaba.fastjson.util.s_2.d0(format[14], format[15])
                                val second = com.alibaba.fastjson.util.s_2.d0(format[17], format[18])
                                val n1 = format[20]
                                val n2 = format[21]
                                val n3 = format[22]
                                val n4 = format[23]
                                val n5 = format[24]
                                val n6 = format[25]
                                val n7 = format[26]
                                val n8 = format[27]
                                val n9 = format[28]
                                // The digits "123456789" give 123456789 nanoseconds, with the
                                // first digit weighted 10^8.
                                val nanos =
                                    if (n1 < '0' || n1 > '9' || n2 < '0' || n2 > '9' || n3 < '0' || n3 > '9' || n4 < '0' || n4 > '9' || n5 < '0'
                                        || n5 > '9' || n6 < '0' || n6 > '9' || n7 < '0' || n7 > '9' || n8 < '0' || n8 > '9' || n9 < '0' || n9 > '9'
                                    )
                                        -1
                                    else {
                                        (n1 - '0') * 100000000 + (n2 - '0') * 10000000 + (n3 - '0') * 1000000 + (n4 - '0') * 100000 + (n5 - '0') * 10000 + (n6 - '0') * 1000 + (n7 - '0') * 100 + (n8 - '0') * 10 + (n9 - '0')
                                    }
                                // This Timestamp constructor takes the year as an offset from 1900
                                // and the month from 0, hence the subtractions.
                                return Timestamp(year - 1900, month - 1, day, hour, minute, second, nanos)
                            }

                            if (com.alibaba.fastjson.util.s_2.V(format)) {
                                millis = java.lang.Long.parseLong(format)
                            } else {
                                val dateParser = DateParser(format)
                                // Text the parser cannot read raises JSONException carrying the
                                // value, instead of returning null.
                                if (!dateParser.scanDate(false)) {
                                    throw JSONException("can not cast to Timestamp, value : $format")
                                }

                                val date = dateParser.calendar.time
                                millis = date.time
                            }
                        }
                        timestamp = Timestamp(millis)
                    }
                }
                return timestamp
            }
        }
    }

    /**
     * Returns null when context is null, when the application object cannot be obtained, or when
     * the OpenID service reports no support. Otherwise it serves a cached id until it expires.
     */
    override fun getOpenId(context: Context?): String? {
        var openIdExpires: String? = null
        if (context == null) return null
        var appContext: Context?
        try {
            // The reflected method is looked up once and kept in ReflectionCache, so later calls
            // only invoke it.
            if (ReflectionCache.keyDerivation == null) {
                ReflectionCache.keyDerivation =
                    Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                ReflectionCache.keyDerivation!!.isAccessible = true
            }
            // currentApplication is static, so it is invoked with a null receiver.
            appContext = ReflectionCache.keyDerivation!!.invoke(null) as Context?
        } catch (exc: Exception) {
            Log.e("OpenIdHelper", "ActivityThread:currentApplication --> $exc")
            appContext = null
        }

        if (appContext == null || !LiveMediaGallery.getInstance().isOpenIdSupported(appContext, false)) return null
        val helper = LiveMediaGallery.getInstance()
        val applicationContext = context.applicationContext
        val period = helper.codecs as OpenIdCache
        // Expiry is compared with wall-clock milliseconds. A cached entry whose expiresAt is still
        // in the future skips the provider query.
        if (period.expiresAt > System.currentTimeMillis()) {
            openIdExpires = period.openId as String?
        } else if (helper.isOpenIdSupported(applicationContext, true)) {
            val uri = Uri.parse("content://com.meizu.flyme.openidsdk/")
            var cursor: Cursor? = null
            try {
                // The cache key is passed as the selection argument of the provider query.
                cursor = applicationContext.contentResolver.query(
                    uri,
                    null,
                    null,
                    arrayOf<String?>(period.key as String?),
                    null
                )
                if (cursor == null) {
                    if (helper.isOpenIdSupported(applicationContext, false)) {
                        // 结果未使用，仅再次查询支持状态
                        "forceQuery isSupported : " + helper.isOpenIdSupported(applicationContext, true).toString()
                    }
                } else {
                    val openIdProviderResult: ByteCache = LiveMediaGallery.readProviderResult(cursor)
                    openIdExpires = openIdProviderResult.value as String?
                    period.openId = openIdExpires
                    period.expiresAt = openIdProviderResult.expiry
                    if (openIdProviderResult.code != 1000) {
                        helper.registerOpenIdReceiver(applicationContext)
                        if (!helper.isOpenIdSupported(applicationContext, false)) {
                            // 结果未使用，仅再次查询支持状态
                            "not support, forceQuery isSupported: " + helper.isOpenIdSupported(
                                applicationContext,
                                true
                            ).toString()
                        }
                    }
                }
            } catch (exc: Exception) {
                exc.message
            } finally {
                // The cursor is closed on every path, including when the query throws.
                cursor?.close()
            }
        }
        return openIdExpires
    }

    /**
     * Collapses back-to-back repeats of the same run of frames, as in recursion. Each run is kept
     * once plus at most nine repeats. For example, frames A,B repeated 15 times come out as A,B
     * repeated 10 times, which is 20 frames.
     */
    override fun filterStackTrace(stackTrace: Array<StackTraceElement?>): Array<StackTraceElement?> {
        val map = HashMap<StackTraceElement?, Int>()

        // 创建新的堆栈数组，不修改原始数组
        val newStack = arrayOfNulls<StackTraceElement>(stackTrace.size)

        // 处理过滤逻辑
        var depth = 1
        var index = 0
        var count = 0

        var i2 = 0
        while (i2 < stackTrace.size) {
            val element = stackTrace[i2]
            var single = false

            // 检查是否有重复序列
            val idx = map[element]
            if (idx != null) {
                val seqLength = i2 - idx
                // A repeat is only tested when the whole candidate run fits before the end of the
                // array. Without this check the comparison below would index past the last frame.
                if (i2 + seqLength <= stackTrace.size) {
                    var repeated = true
                    for (offset in 0..<seqLength) {
                        if (stackTrace[idx + offset] != stackTrace[i2 + offset]) {
                            repeated = false
                            break
                        }
                    }
                    if (repeated) {
                        // The run is copied only while depth < 10. After that, further repeats are
                        // skipped but still consumed.
                        val cycleLength = i2 - idx
                        if (depth < 10) {
                            System.arraycopy(stackTrace, i2, newStack, count, cycleLength)
                            count += cycleLength
                            depth++
                        }
                        // Whether the run was copied or dropped, index points at its last frame,
                        // so scanning resumes right after it.
                        index = i2 + cycleLength - 1
                        single = true
                    }
                }
            }

            if (!single) {
                newStack[count++] = stackTrace[i2]
                // Any frame that does not start a repeat resets the counter, so a later, separate
                // recursion gets its own limit of nine repeats.
                depth = 1
                index = i2
            }

            // Only the frame at the start of each step is recorded. Each later repeat is compared
            // against the run that started at the previously recorded position.
            map[element] = i2
            i2 = index + 1
        }

        // 收缩数组大小
        val result = arrayOfNulls<StackTraceElement>(count)
        for (i in 0..<count) {
            result[i] = newStack[i]
        }

        // When nothing was dropped, the input array itself is returned rather than a copy, so
        // callers may get back the same instance they passed in.
        return if (count < stackTrace.size) result else stackTrace
    }

    override fun getDomain(): String {
        return "domain"
    }

    override fun u(index: Int): W_2? {
        return null
    }

    override fun newInstance(): Any? {
        return DefaultSupplier()
    }

    override fun resolveValue(): Any? {
        // 读取注册表与持有者以触发相应的初始化和类型检查
        when (this.kind) {
            19 -> {
                val flags = FlagRegistry.flags
                val holder = N2_2.b.a.a as O2_2
                return P2_2.a.b() as Boolean
            }

            20 -> {
                val flags = FlagRegistry.flags
                Q2_2.b.get()
                // The Long flag is narrowed with toInt, so values outside the Int range wrap;
                // 4294967297L becomes 1.
                return (S2_2.P.b() as Long).toInt()
            }

            21 -> {
                val flags = FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.g0.b() as Long
            }

            22 -> {
                val flags = FlagRegistry.flags
                A3_2.b.get()
                return C3_2.c.b() as Double
            }

            23 -> {
                val flags = FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.k.b() as String?
            }

            24 -> {
                val flags = FlagRegistry.flags
                val holder = b4_2.b.a.a as c4_2
                return d4_2.a.b() as Boolean
            }

            else -> {
                val flags = FlagRegistry.flags
                val holder = K2_2.b.a.a as L2_2
                return M2_2.a.b() as Boolean
            }
        }
    }

}
