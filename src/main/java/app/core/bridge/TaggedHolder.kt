/*
 * Adapts one object to many unrelated roles. A holder pairs an integer kind with a target, and
 * each method casts the target to the type its role needs, so a holder only serves the methods
 * that match what it was built with; any other method throws ClassCastException. The roles include
 * peeking ID3 tags ahead of MPEG audio frames, pooling GIF header readers, writing definite-length
 * tag-length-value encodings, copying a stream into a file, and handling the WeChat login HTTP
 * reply. The companion's size helpers match the write methods byte for byte, so a caller can size
 * an encoding before writing it.
 */
package app.core.bridge

import kotlinx.coroutines.launch
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.ContentInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout
import androidx.camera.core.impl.UseCaseConfigFactory.CaptureType
import androidx.media3.common.Metadata as C_2
import androidx.media3.common.util.ParsableByteArray as q_2
import androidx.work.impl.model.c_2
import androidx.work.impl.model.e_2
import androidx.work.impl.model.f
import app.callback2.PageLifecycleListener
import app.callbacks.DiaryListAdapter
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import app.databinding.MineCardThreeViewBinding
import com.bumptech.glide.gifdecoder.GifHeaderParser as GifHeaderReader
import com.bumptech.glide.load.model.ModelLoader as ActionHolder
import com.bumptech.glide.load.model.ModelLoaderFactory as CustomHomeBgParam
import com.bumptech.glide.load.model.MultiModelLoaderFactory as DelegatingHolder
import com.bumptech.glide.load.model.ResourceLoader as ResourceFileLoader
import app.image.option.FileEncoder
import app.image.option.Options
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import app.lifecycle.task.LockUtils
import app.lock.callbacks.LockScreenAction
import app.lock.callbacks.SecurityQuestionsDialog
import appinfo.AppInfoUtil
import androidx.media3.extractor.ExtractorInput as AssetBundle
import androidx.media3.extractor.MpegAudioUtil as MpegAudioHeaders
import androidx.media3.extractor.metadata.id3.Id3Decoder as Id3TagDecoder
import app.media.util.FileMoveUtils
import app.onboarding.PaywallStartLambda
import app.progress2.BackgroundSyncCallback
import app.panel.ResultCallback
import app.panel.SoundRecordFragment
import androidx.fragment.app.FragmentManager
import panel.ActionType
import app.rating.RatingTarget
import com.google.android.gms.tasks.Task as PendingTask
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Tasks
import app.toast.ToastHelper
import app.util7.AppUtils
import china.user.ChinaUserCoreInfo
import china.user.UserPlan
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.lp.common.uimodule.feedback.FeedBackActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.mine.MineCardThreeView
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.FooterActionListener
import okhttp3.Call as RealCall
import okhttp3.Callback as AppIntegrityMonitor
import okhttp3.Response as Response2
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayDeque
import java.util.UUID

/**
 * Kind is only read by createTarget and toString; every other method depends solely on the runtime
 * type of target, so callers must pair the right target with the right role.
 */
class TaggedHolder(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : BackgroundSyncCallback, PageLifecycleListener, RatingTarget, CustomHomeBgParam<Int, AssetFileDescriptor>, FileEncoder,
    AppIntegrityMonitor, ResultCallback {
    /**
     * Kind 15 gets a 10-byte parsable buffer for peekId3Metadata, kind 27 an empty deque for
     * release, and every other kind an empty HashSet. Roles needing a stream, fragment, pool,
     * callback or Resources must use the primary constructor.
     */
    constructor(kind: Int) : this(kind, createTarget(kind))

    companion object {
        // Volatile, so a holder stored here by one thread is seen by reads on other threads.
        @Volatile
        @JvmField
        var instance: TaggedHolder? = null

        @Suppress("DEPRECATION")
        @JvmStatic
        fun createCollectionInfo(rowCount: Int, columnCount: Int, selectionMode: Int, hierarchical: Boolean): TaggedHolder {
            // The parameters come in a different order from obtain, which takes hierarchical
            // before selectionMode, so the last two arguments are swapped on the way through.
            return TaggedHolder(9, AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode))
        }

        // Number of bytes needed to write a definite length
        @JvmStatic
        fun getLengthOfDL(length: Int): Int {
            // Any length below 128, negatives included, counts as one short-form byte.
            if (length < 128) {
                return 1
            }
            // Counts one length-of-length byte plus one byte per nonzero 8-bit group, e.g. 200
            // gives 2 and 70000 (three bytes) gives 4, matching what writeLength emits.
            var count = 2
            var remaining = length
            while (true) {
                remaining = remaining ushr 8
                if (remaining == 0) {
                    return count
                }
                count++
            }
        }

        @JvmStatic
        fun getLengthOfEncodingDL(contentsLength: Int, withTag: Boolean): Int {
            // Tag byte (if any), length bytes and contents, e.g. 200 content bytes with a tag give
            // 1 + 2 + 200 = 203, the size writeEncodingDL produces.
            return getLengthOfDL(contentsLength) + (if (withTag) 1 else 0) + contentsLength
        }

        // Number of bytes needed to write a tag number
        @JvmStatic
        fun getLengthOfIdentifier(tagNo: Int): Int {
            // Tag numbers 0 to 30 fit in the identifier byte itself.
            if (tagNo < 31) {
                return 1
            }
            // One leading byte plus one byte per 7-bit digit, e.g. 31 gives 2 and 200 gives 3,
            // matching writeIdentifier.
            var count = 2
            var remaining = tagNo
            while (true) {
                remaining = remaining ushr 7
                if (remaining == 0) {
                    return count
                }
                count++
            }
        }

        private fun createTarget(kind: Int): Any = when (kind) {
            15 -> q_2(10)
            27 -> ArrayDeque<Any>(0)
            else -> HashSet<Any>()
        }
    }

    /**
     * Requires a kind-15 holder. The outer loop restarts after each ID3 tag so consecutive tags
     * are consumed; on return the input's peek position is reset to just past all consumed tags,
     * and only the first tag is decoded into the returned metadata.
     */
    fun peekId3Metadata(input: AssetBundle, framePredicate: Id3TagDecoder.FramePredicate?, maxSkipBytes: Int): C_2? {
        var metadata: C_2? = null
        var peekedId3Bytes = 0
        while (true) {
            // Counts one-byte steps past the scan start; the 10-byte window is kept at [skipped %
            // 10, +10) in a buffer grown to 20 bytes.
            var skipped = 0
            while (true) {
                val offset = skipped % 10
                val end = offset + 10
                val buffer = target as q_2
                if (offset == 0 && skipped != 0) {
                    // keep the last nine peeked bytes when the window wraps around
                    val data = buffer.data
                    // Example: at skipped 10 the window moves from [9,19) to [0,10), so bytes
                    // 10..18 move to 0..8 and the new byte lands at 9.
                    System.arraycopy(data, 10, data, 0, 9)
                }
                // The first read fills the whole window; each later step peeks only the single new
                // byte at its end.
                val length = if (skipped == 0) 10 else 1
                try {
                    input.peekFully(buffer.data, end - length, length, false)
                } catch (e: EOFException) {
                    // Hitting end of input returns whatever was decoded so far, with the peek
                    // position placed after the tags already counted.
                    input.resetPeekPosition()
                    input.advancePeekPosition(peekedId3Bytes, false)
                    return metadata
                }
                buffer.setPosition(offset)
                buffer.setLimit(end)
                if (buffer.bytesLeft() < 3) {
                    throw IndexOutOfBoundsException("position=${buffer.position}, limit=${buffer.limit()}")
                }
                val tag = buffer.readUnsignedInt24()
                buffer.position -= 3
                val tagStart = buffer.position
                // 4801587 is the "ID3" tag header
                if (tag == 4801587) {
                    // Skips the three tag bytes plus version and flags to reach the synchsafe
                    // size; fullSize adds back the 10-byte header.
                    buffer.skipBytes(6)
                    val tagSize = buffer.readSynchSafeInt()
                    val fullSize = tagSize + 10
                    if (metadata == null) {
                        val tagData = ByteArray(fullSize)
                        // The header is copied from the window and the body peeked straight after
                        // it, so the decoder sees the complete tag.
                        System.arraycopy(buffer.data, tagStart, tagData, 0, 10)
                        input.peekFully(tagData, 10, tagSize, false)
                        metadata = Id3TagDecoder(framePredicate).decode(tagData, fullSize)
                    } else {
                        input.advancePeekPosition(tagSize, false)
                    }
                    peekedId3Bytes += fullSize
                    break
                }
                // A value of -1 means the four bytes at the window start are no valid MPEG audio
                // frame header, so the scan slides one byte, at most maxSkipBytes times; with 0 it
                // stops at once.
                if (MpegAudioHeaders.getFrameSize(buffer.readInt()) == -1) {
                    if (skipped == 0) {
                        buffer.ensureCapacity(20)
                    }
                    if (++skipped <= maxSkipBytes) {
                        continue
                    }
                }
                // Reached on a valid frame header or when the skip budget runs out; either way the
                // caller resumes right after the ID3 tags.
                input.resetPeekPosition()
                input.advancePeekPosition(peekedId3Bytes, false)
                return metadata
            }
        }
    }

    /**
     * Synchronized so concurrent releases don't interleave on the non-thread-safe deque; the
     * reader is cleared before it becomes reusable. Needs a kind-27 holder.
     */
    @Synchronized
    fun release(reader: GifHeaderReader) {
        reader.clear()
        @Suppress("UNCHECKED_CAST")
        (target as ArrayDeque<GifHeaderReader>).offer(reader)
    }

    /**
     * Needs a holder built with a ByteArrayOutputStream, which keeps only the low 8 bits of value.
     */
    @Throws(IOException::class)
    fun writeByte(value: Int) {
        (target as ByteArrayOutputStream).write(value)
    }

    @Throws(IOException::class)
    fun writeBytes(bytes: ByteArray, offset: Int, length: Int) {
        (target as ByteArrayOutputStream).write(bytes, offset, length)
    }

    // Short form below 128, otherwise a length-of-length byte followed by the big-endian length
    @Throws(IOException::class)
    fun writeLength(length: Int) {
        var remaining = length
        if (remaining < 128) {
            writeByte(remaining)
            return
        }
        // Bytes fill from the end of the 5-byte array backwards. Example: 200 leaves 0xC8 at index
        // 4, then the length-of-length byte 0x81 at index 3, and two bytes are written.
        var pos = 5
        val bytes = ByteArray(5)
        while (true) {
            val next = pos - 1
            bytes[next] = remaining.toByte()
            remaining = remaining ushr 8
            if (remaining == 0) {
                // Steps back one more slot past the last length byte to place the 0x80-flagged
                // count of length bytes.
                pos -= 2
                bytes[pos] = ((5 - next) or 0x80).toByte()
                writeBytes(bytes, pos, 6 - next)
                return
            }
            pos = next
        }
    }

    /**
     * Writes the layout whose size getLengthOfEncodingDL reports; writeTag emits only the low 8
     * bits of tag.
     */
    @Throws(IOException::class)
    fun writeEncodingDL(tag: Int, withTag: Boolean, contents: ByteArray) {
        writeTag(tag, withTag)
        writeLength(contents.size)
        writeBytes(contents, 0, contents.size)
    }

    // Tag numbers from 31 on use the high-tag-number form with base-128 digits
    @Throws(IOException::class)
    fun writeIdentifier(flags: Int, tagNo: Int) {
        // Flags are combined with the tag number in one byte, so they must leave the low five bits
        // clear.
        if (tagNo < 31) {
            writeByte(flags or tagNo)
            return
        }
        // Six bytes cover the identifier byte plus up to five base-128 digits, enough for any Int.
        val bytes = ByteArray(6)
        var pos = 5
        var remaining = tagNo
        // Digits are written least significant last; all but the final one carry the 0x80
        // continuation bit. Example: 200 gives flags|0x1f, 0x81, 0x48.
        bytes[5] = (remaining and 0x7f).toByte()
        while (remaining > 127) {
            remaining = remaining ushr 7
            pos--
            bytes[pos] = ((remaining and 0x7f) or 0x80).toByte()
        }
        pos--
        bytes[pos] = (flags or 0x1f).toByte()
        writeBytes(bytes, pos, 6 - pos)
    }

    @Throws(IOException::class)
    fun writeTag(tag: Int, withTag: Boolean) {
        if (withTag) {
            writeByte(tag)
        }
    }

    /** Kind 21: the sound panel's host, the recording fragment, carries out the panel's actions. */
    override fun dispatchAction(type: ActionType, value: Any?) = (target as SoundRecordFragment).onRecordAction(type, value)

    /**
     * The panel's fragments are managed by the recording fragment's parent manager.
     */
    override fun getFragmentManager(): FragmentManager = (target as SoundRecordFragment).parentFragmentManager

    /**
     * Requires a holder whose target is a Glide ArrayPool. Copies the whole stream into file and
     * returns true only when copying and closing succeed; the input stream is left open.
     */
    override fun encode(data: Any, file: File, options: Options): Boolean {
        val stream = data as InputStream
        val arrayPool = target as ArrayPool
        // A 64 KiB array is borrowed from the pool and always handed back in the finally block.
        val buffer = arrayPool.get(65536, ByteArray::class.java) as ByteArray
        var success = false
        var output: OutputStream? = null
        try {
            output = FileOutputStream(file)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) {
                    break
                }
                output.write(buffer, 0, read)
            }
            output.close()
            success = true
        } catch (e: IOException) {
            // Level 3 is Log.DEBUG, so failures are only logged when debug logging is enabled for
            // that tag.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            if (output != null) {
                try {
                    output.close()
                } catch (ignored: IOException) {
                }
            }
            arrayPool.put(buffer)
        }
        return success
    }

    /**
     * Network failure: the three-argument callback held as target gets false, a retry message and
     * no user info.
     */
    override fun onFailure(call: RealCall, e: IOException) {
        val message = "微信登录网络请求失败: $e"
        Log.e("WechatLoginManager", "${Thread.currentThread().name}:$message localizedMessage:null")

        val target = target as (Boolean, String, ChinaUserCoreInfo?) -> Unit
        target.invoke(
            false,
            f.k(R.string.wechat_login_network_failed_retry),
            null
        )
    }

    override fun ratingListener(rating: Float) {
        // Lazily creates the preferences singleton, bound to the app's default-named private
        // preferences file, before the rating flag is stored.
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.prefs = context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
        PrefsStore.putBoolean2("HAD_RATE", true)
        // The rate card is hidden once rated; a null binding means the view is not inflated and
        // nothing is hidden.
        val binding = (target as MineCardThreeView).mViewBinding as MineCardThreeViewBinding?
        if (binding != null) {
            binding.rateCard.visibility = View.GONE
        }
        // Any rating under five stars, e.g. 4.5, opens the feedback screen from the top activity
        // with no extras; a full 5.0 only hides the card.
        if (rating < 5.0f) {
            val pairs = arrayOf<Pair<String, Any?>>()
            val activity = com.dylanc.longan.topActivity
            activity.startActivity(Intent(activity, FeedBackActivity::class.java).putExtras(W1_2.x(*pairs)))
        }
    }

    /**
     * Clears the security-questions dialog's loading state when this listener's page starts.
     */
    override fun onStart() {
        (target as SecurityQuestionsDialog).setLoading(false)
    }

    override fun onStop() { Unit }

    /**
     * Kind 7 wraps a ContentInfo in a compat-style label; every other kind falls back to the
     * default Object form.
     */
    override fun toString(): String = when (kind) {
        7 -> "ContentInfoCompat{${target as ContentInfo}}"
        else -> super.toString()
    }

    /**
     * Each exit invokes the callback exactly once; the checks run in order: HTTP status, body
     * presence, body read, JSON code, data object.
     */
    override fun onResponse(call: RealCall, response: Response2) {
        val target = target as (Boolean, String, ChinaUserCoreInfo?) -> Unit
        // A non-2xx reply is closed unread and the HTTP status code is formatted into the error
        // message.
        if (!response.isSuccessful) {
            response.close()
            target.invoke(
                false,
                String.format(f.k(R.string.wechat_login_server_error), response.code),
                null
            )
            return
        }

        val body = response.body
        if (body == null) {
            target.invoke(
                false,
                f.k(R.string.wechat_login_empty_response),
                null
            )
            return
        }

        val raw = try {
            body.string()
        } catch (e: IOException) {
            target.invoke(false, f.k(R.string.wechat_login_network_failed_retry), null)
            return
        }
        AppInfoUtil.logDebug("WechatLoginManager", "微信登录服务端返回: ${raw.length}")
        try {
            // Any exception from the native call is swallowed so it cannot stop the login reply
            // from being parsed.
            NativeLib.optimizeMemoryAllocation(raw)
        } catch (e: Exception) {
        }

        try {
            val json = JSONObject(raw)
            // A missing code field reads as -1, so only an explicit 200 counts as success.
            val code = json.optInt("code", -1)
            if (code != 200) {
                target.invoke(
                    false,
                    f.k(R.string.wechat_login_failed_retry),
                    null
                )
                return
            }

            val data = json.optJSONObject("data")
            if (data != null) {
                // Missing fields fall back to empty strings, type code "0" and expiration 0.
                val email = data.optString("mockEmail", "")
                val password = data.optString("mockPassword", "")
                val serverUserTypeCode = data.optString("serverUserTypeCode", "0")
                val expirationTime = data.optLong("expirationTime", 0L)

                // 解析服务端返回的用户类型代码，转换为前端枚举
                val userType = when (serverUserTypeCode) {
                    "0" -> UserPlan.FREE
                    "1" -> UserPlan.VIP
                    "2" -> UserPlan.LIFETIME_VIP
                    else -> UserPlan.FREE
                }

                val userInfo = ChinaUserCoreInfo(
                    email = email,
                    serverUserType = userType,
                    expirationTime = expirationTime
                )
                AppInfoUtil.logDebug("WechatLoginManager", "微信登录成功 - email: $email")
                // On success the second callback argument carries the returned password rather
                // than a message.
                target.invoke(true, password, userInfo)
            } else {
                target.invoke(false, f.k(R.string.wechat_login_empty_data), null)
            }
        } catch (e: Exception) {
            // Malformed JSON or any other exception while building the result is reported as a
            // parsing failure.
            val errorMsg = "解析微信登录返回数据异常: ${e.message}"
            Log.e(
                "WechatLoginManager",
                "${Thread.currentThread().name}:$errorMsg localizedMessage:null"
            )
            target.invoke(
                false,
                f.k(R.string.wechat_login_parsing_failed),
                null
            )
        }
    }

    fun onFinished(result: Boolean) {
        // The result is not read; each call starts the paywall continuation on a new MainScope,
        // which runs it on the main dispatcher.
        kotlinx.coroutines.MainScope().launch(block = PaywallStartLambda(target as OnboardingPaywallActivity) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    // Kind 8: the paywall's background cloud sync; the paywall goes on once the sync ends, either way.
    override fun onSyncStarted() {}

    override fun onSyncMessage(message: String) {}

    override fun onSyncFailed() = onFinished(false)

    override fun onSyncFinished() = onFinished(true)

    /**
     * Requires a holder whose target is Resources; integer resource ids are turned into Uris and
     * served by the factory's Uri-to-AssetFileDescriptor loader.
     */
    override fun build(factory: DelegatingHolder): ActionHolder<Int, AssetFileDescriptor> {
        val loadType = factory.build(Uri::class.java, AssetFileDescriptor::class.java)
        val resources = target as Resources
        return ResourceFileLoader(resources, loadType)
    }

    /** The loader holds no resources of its own. */
    override fun teardown() {}
}
