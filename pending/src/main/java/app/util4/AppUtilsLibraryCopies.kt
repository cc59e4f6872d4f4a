// Library copies moved verbatim out of app.util4.AppUtils; nothing
// in the tree calls them: Kotlin collections' rangeToString, okio's Okio.sink/source/buffer
// helpers, Play services measurement's value helpers (isWholeNonNegative … toJavaObject,
// incrementRuntimeCounter) and Compose's font loader setup (initFontLoader). Stays in pending.
package app.util4

import app.bridge2.ChallengeDao
import collections.BuilderList
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.k_2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.zzbk
import app.common2.MembershipHelper
import coroutines.CoroutineScopeContext
import dispatch.MainDispatcherHolder
import java.io.FileInputStream
import java.io.InputStream
import java.net.Socket
import kotlin.coroutines.EmptyCoroutineContext
import stream.BufferedDataSink
import stream.BufferedDataSource
import stream.DataSink
import stream.DataSource
import stream.SocketTimeout
import stream.StreamSink
import stream.StreamSource
import stream.StreamTimeout
import support.ActivityFlow
import support.AppLogger
import support.FontResolver
import support.FontWeightAdjuster
import support.FontWeightInterceptor
import app.support2.WorkInfoLoader
import androidx.compose.ui.text.font.AndroidFontLoader
import android.content.Context
import android.os.Build
import java.io.File
import java.io.IOException
import kotlin.math.floor
import app.util4.AppUtils.Companion.toInt32

        fun rangeToString(array: Array<Any?>, offset: Int, length: Int, owner: BuilderList): String {
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) {
                    builder.append(", ")
                }
                val element = array[offset + i]
                // A self reference prints as a placeholder, which keeps toString from recursing
                // forever.
                if (element === owner) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }


        @Throws(IOException::class)
        fun socketSink(socket: Socket): StreamSink {
            val timeout = SocketTimeout(socket)
            val outputStream = socket.getOutputStream()
            val sink = StreamSink(outputStream, timeout)
            return StreamSink(timeout, sink)
        }


        fun fileSource(file: File): StreamSource {
            return StreamSource(FileInputStream(file), StreamTimeout.none)
        }


        fun streamSource(stream: InputStream): StreamSource {
            return StreamSource(stream, StreamTimeout())
        }


        @Throws(IOException::class)
        fun socketSource(socket: Socket): StreamSource {
            val timeout = SocketTimeout(socket)
            val inputStream = socket.getInputStream()
            val source = StreamSource(inputStream, timeout)
            return StreamSource(timeout, source)
        }


        fun bufferSink(sink: DataSink): BufferedDataSink {
            return BufferedDataSink(sink)
        }


        fun bufferSource(source: DataSource): BufferedDataSource {
            return BufferedDataSource(source)
        }


        fun isWholeNonNegative(value: n_2?): Boolean {
            if (value == null) {
                return false
            }
            val d = value.a()
            // 3.0 passes, while 2.5 and -1.0 fail. -0.0 and +Infinity also pass, since both
            // compare >= 0 and floor leaves them unchanged.
            return !d.isNaN() && d >= 0 && d == floor(d)
        }


        fun parseCommandId(commandId: String?): zzbk {

            // A non-numeric id throws NumberFormatException from toInt before the require is
            // reached. A null or empty id, or any id that zzbk.zza maps to null, ends in
            // IllegalArgumentException.
            val command = if (commandId?.isNotEmpty() == true) {
                zzbk.zza(commandId.toInt())
            } else {
                null
            }

            require(command != null) {
                "Unsupported commandId $commandId"
            }

            return command
        }


        fun requireExactArgCount(functionName: String, requiredCount: Int, args: List<n_2?>) {
            require(args.size == requiredCount) {
                functionName + " operation requires " + requiredCount + " parameters found " + args.size
            }
        }


        fun requireMinArgCount(
            functionName: String,
            minimumCount: Int,
            args: List<n_2?>
        ) {
            require(args.size >= minimumCount) {
                functionName + " operation requires at least " + minimumCount + " parameters found " + args.size
            }
        }


        /**
         * maximumCount comes before functionName here, unlike the two checks above.
         */
        fun requireMaxArgCount(
            maximumCount: Int,
            functionName: String,
            args: ArrayList<n_2?>
        ) {
            require(args.size <= maximumCount) {
                functionName + " operation requires at most " + maximumCount + " parameters found " + args.size
            }
        }


        fun valuesEqual(a: n_2, b: n_2): Boolean {
            // Values of different classes are never equal. Kinds not listed below compare by
            // identity.
            if (a.javaClass != b.javaClass) {
                return false
            }
            return when (a) {
                is com.google.android.gms.internal.measurement.r_2,
                is com.google.android.gms.internal.measurement.l_2 -> true

                is com.google.android.gms.internal.measurement.g -> {
                    // NaN is handled first so that it never equals anything, itself included.
                    if (a.a().isNaN() || b.a().isNaN()) false
                    else a.a().equals(b.a())
                }

                is com.google.android.gms.internal.measurement.q_2 -> {
                    a.g() == b.g()
                }

                is com.google.android.gms.internal.measurement.e_2 -> {
                    a.b() == b.b()
                }

                else -> a === b
            }
        }


        fun toJavaMap(m: k_2): HashMap<String, Any?> {
            val hashMap: HashMap<String, Any?> = HashMap()
            // Iterates over a copy of the keys rather than over m.a.keys directly.
            val k = java.util.ArrayList(m.a.keys)
            for (key in k) {
                val h = toJavaObject(m.h(key))
                // Entries that convert to null are left out of the map.
                if (h != null) {
                    hashMap[key] = h
                }
            }
            return hashMap
        }


        fun toJavaObject(value: n_2): Any? {
            return when {
                // The K0 sentinel converts to null, so it is dropped from maps and lists. J0
                // converts to an empty string.
                n_2.K0 == value -> null
                n_2.J0 == value -> ""
                value is k_2 -> toJavaMap(value)
                value is d_2 -> {
                    val l = ArrayList<Any>()
                    for (i in 0..<value.o()) {
                        val e = toJavaObject(value.p(i))
                        // Null elements are dropped, so later elements shift down and their
                        // indices differ from the source list.
                        if (e != null) {
                            l.add(e)
                        }
                    }
                    l
                }

                else -> {
                    val aDouble = value.a()
                    // Numbers come back as Double. A value whose a() is NaN is returned as its g()
                    // string instead.
                    if (!aDouble.isNaN()) aDouble else value.g()
                }
            }
        }


        fun incrementRuntimeCounter(runtime: ChallengeDao) {
            val value =
                toInt32(runtime.lookup("runtime.counter").a() + 1.0)
            // The limit is checked before storing, so the stored counter never exceeds 1,000,000
            // and a throw leaves it unchanged.
            if (value > 1000000) {
                throw IllegalStateException("Instructions allowed exceeded")
            }
            runtime.assign("runtime.counter", com.google.android.gms.internal.measurement.g(value.toDouble()))
        }


        fun initFontLoader(context: Context): FontResolver {
            AndroidFontLoader(context)
            val weightAdjustment =
                if (Build.VERSION.SDK_INT >= 31) FontWeightAdjuster.instance.fontWeightAdjustment(context) else 0
            FontWeightInterceptor(weightAdjustment)
            val activityFlow = ActivityFlow.cache
            val sync = ActivityFlow.cache
            val emptyContext = EmptyCoroutineContext
            val dispatcher = MainDispatcherHolder.dispatcher
            val exceptionHandler = AppLogger.handler
            val combinedContext = dispatcher.plus(exceptionHandler).plus(emptyContext)
            val parentJob = emptyContext[kotlinx.coroutines.Job]
            kotlinx.coroutines.CoroutineScope(combinedContext.plus(CoroutineScopeContext(parentJob)))
            MembershipHelper(10)
            val layoutFrame = FontResolver()
            WorkInfoLoader(1, 0)
            return layoutFrame
        }

