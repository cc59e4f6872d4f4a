package app.util7

import android.Manifest
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.icu.text.BreakIterator
import android.os.Environment
import android.text.TextUtils
import androidx.annotation.ColorInt

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.Properties

import kotlin.math.max
import kotlin.math.pow
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

import net.lingala.zip4j.exception.ZipException

import org.bouncycastle.pqc.crypto.xmss.BDS
import org.bouncycastle.pqc.crypto.xmss.BDSStateMap

import archive.ArchiveEntry
import archive.ArchiveModel
import arrays.ArrayFunctions
import arrays.IterableFunctions
import asn1.IntegerValue
import asn1.OctetData
import asn1.ValueSequence
import bike.BikeKey
import bike.BikeParams
import callback.ResultCallback
import cca2.McElieceCca2Key
import common.CommonUtils
import crypto.PrivateKeyMaterial
import app.dialog.DialogHelper
import dilithium.DilithiumKey
import dilithium.DilithiumParams
import falcon.FalconKey
import falcon.FalconParams
import frodo.FrodoKey
import frodo.FrodoParams
import future.FutureListener
import future.FutureWaiter
import future.PendingFuture
import gf2.BinaryField
import gf2.FieldPolynomial
import gf2.IndexPermutation
import hqc.HqcKey
import hqc.HqcParams
import keyformats.McElieceCca2PrivateStructure
import keyformats.McElieceKemPrivateStructure
import keyformats.McElieceKemPublicStructure
import keyformats.PqcIds
import keyformats.Sphincs256Params
import keyformats.XmssMtParamsStructure
import keyformats.XmssMtPrivateStructure
import keyformats.XmssParamsStructure
import keyformats.XmssPrivateStructure
import keyinfo.PrivateKeyData
import keyinfo.StandardKeyIds
import kyber.KyberKey
import kyber.KyberParams
import lattice.LatticeKemKey
import lattice.LatticeKemParams
import lists.ListFactory
import lms.HssPrivateKey
import lms.HssPublicKey
import lms.LmsPrivateKey
import lms.LmsPublicKey
import lookup.KeyLookup
import markup.MarkupNode
import mceliece.McElieceKemKey
import mceliece.McElieceKemParams
import newhope.NewHopeKey
import ntru.NtruKey
import ntru.NtruParams
import ntruprime.LPrimeKey
import ntruprime.LPrimeParams
import ntruprime.StreamlinedPrimeKey
import ntruprime.StreamlinedPrimeParams
import oids.PqcAlgorithmIds
import picnic.PicnicKey
import picnic.PicnicParams
import qtesla.QTeslaKey
import saber.SaberKey
import saber.SaberParams
import sphincs.Sphincs256Key
import sphincsplus.SphincsPlusKey
import sphincsplus.SphincsPlusParams
import stream.ByteOutput
import app.diary.timeline.TruncatedText
import traversal.NodeWalker
import xmss.XmssKeyBuilder
import xmss.XmssMtKeyBuilder
import xmss.XmssMtSigningKey
import xmss.XmssMtTreeParams
import xmss.XmssSigningKey
import xmss.XmssTreeParams
import ziputil.ZipCharsets
import ziputil.ZipStrings

abstract class AppUtils {
    companion object {
        /** 是否启用解释的申请权限方式。 */
        @JvmField
        var rationaleEnabled = false

        // Image and caption settings that LockTimeApplication.onCreate loads from the preferences.
        @JvmField
        var img_item_preview_ratio_style = 0
        @JvmField
        var img_text_style = 1
        @JvmField
        var img_compress_style = 1
        @JvmField
        var text_caption = true

        /**
         * 申请权限，已全部授予时直接回调 true。
         *
         * @param context 操作上下文。
         * @param permissions 权限组。
         * @param callback 申请结果的回调。
         */
        @JvmStatic
        fun requestPermissions(
            context: androidx.appcompat.app.AppCompatActivity,
            permissions: Array<String>,
            callback: ResultCallback
        ) {
            // Already granted permissions complete at once with true, and no dialog is shown.
            if (CommonUtils.hasPermissions(context, ListFactory.fromArray(permissions))) {
                callback.invoke(true)
                return
            }

            // When rationaleEnabled is set, an explanatory dialog comes first. Declining it
            // reports false and skips the request through b_2.m entirely.
            if (rationaleEnabled) {
                val (title,content) =
                    when{
                        // The camera text is used only when camera is the sole permission
                        // requested. The media check comes before audio, so a request that mixes
                        // media and audio gets the media text.
                        ArrayFunctions.contains(permissions, Manifest.permission.CAMERA)
                                && permissions.size == 1 -> {
                            "需要相机权限" to "允许使用相机拍摄新照片或视频，以便添加到您的日记中"
                        }
                        ArrayFunctions.contains(permissions, Manifest.permission.READ_MEDIA_IMAGES)
                                || ArrayFunctions.contains(permissions, Manifest.permission.READ_MEDIA_VIDEO)->{
                            "需要相册访问权限" to "允许访问您的照片和视频，以便添加到日记中"
                        }
                        ArrayFunctions.contains(permissions, Manifest.permission.RECORD_AUDIO)->{
                            "需要录音权限" to "允许录制音频并添加到您的日记中"
                        }
                        else ->{
                            "需要权限" to "为了正常使用此功能，我们需要您授予相应的权限"
                        }
                    }

                DialogHelper.showDialog(
                    context, null, null, null, content, title, null, null, null, null, null, false,
                    null, false, { enable ->
                        if (!enable) callback.invoke(false)
                        else com.google.firebase.b_2.m(context,permissions,callback)
                    }, null, null
                )
            } else com.google.firebase.b_2.m(context,permissions,callback)
        }

        /** 将浮点数四舍五入到一位小数并格式化为字符串。 */
        @JvmStatic
        fun formatFloat(number: Float): String {
            // NaN and the infinities are handled before scaling because toInt() would turn NaN
            // into 0 and clamp the infinities to Int.MIN_VALUE or Int.MAX_VALUE.
            if (number.isNaN())             return "NaN"
            if (number.isInfinite())        return if (number < 0) "-Infinity" else "Infinity"

            // decimalLength is always 1 here, so the result keeps one decimal. Example: 1.26f
            // scales to 12.6, truncates to 12, the 0.6 fraction rounds up to 13, and 13 / 10 gives
            // "1.3".
            val decimalLength = max(1, 0)
            val scale = 10.0.pow(decimalLength).toFloat()
            val scaledNumber = number * scale
            val truncatedScaledNumber = scaledNumber.toInt()
            // The fraction is compared as scaledNumber - truncatedScaledNumber, and toInt()
            // truncates toward zero, so for negative inputs that difference is zero or negative
            // and the value is never rounded away from zero.
            val roundedScaledNumber =
                if (scaledNumber - truncatedScaledNumber >= 0.5f) truncatedScaledNumber + 1 else truncatedScaledNumber
            val formattedNumber = roundedScaledNumber / scale
            return if (decimalLength > 0) {
                formattedNumber.toString()
            } else {
                formattedNumber.toInt().toString()
            }
        }

        /** 遍历树形。 */
        @JvmStatic
        fun traverseTree(
            visitable: NodeWalker,
            rootElement: MarkupNode?
        ) {
            // Walks the tree depth first without recursion: onEnter runs before a node's children
            // and onExit after them, each with the node's depth, with the root at depth 0.
            var currentElement = rootElement
            var depth = 0
            while (currentElement != null) {
                visitable.onEnter(currentElement, depth)
                if (currentElement.childCount() > 0) {
                    currentElement = currentElement.children().get(0) as MarkupNode
                    depth++
                } else {
                    // Climbs back up while the current node is the last child, closing each level
                    // with onExit, until a node with a next sibling is found or depth returns to
                    // 0.
                    while (currentElement?.nextSibling() == null && depth > 0) {
                        visitable.onExit(currentElement!!,depth)
                        currentElement = currentElement.parent
                        depth--
                    }
                    visitable.onExit(currentElement!!,depth)
                    // Stopping when the walk is back at the root keeps it from moving on to the
                    // root's own siblings. A root with no children gets one onEnter and one
                    // onExit.
                    if (currentElement === rootElement) break
                    currentElement = currentElement.nextSibling()
                }
            }
        }

        /** 以大端序写入 `value` 的低 `nlen` 个字节。 */
        @JvmStatic
        @Throws(java.io.IOException::class)
        fun writeLongBytes(out: ByteOutput, value: Long, nlen: Int) {
            // Bytes are gathered least significant first and written in reverse, giving big-endian
            // output. Example: value 0x0102 with nlen 3 writes 00 01 02.
            var nValue = value
            val buf = ByteArray(nlen)
            for (i in 0 until nlen) {
                buf[i] = (nValue and 0xFF).toByte()
                // shr is an arithmetic shift, so when nlen exceeds 8 the extra leading bytes are
                // 0x00 for a non-negative value and 0xFF for a negative one. An nlen of 0 writes
                // nothing.
                nValue = nValue shr 8
            }
            for (i in 0 until nlen) {
                out.write(buf[nlen - i - 1].toInt())
            }
        }

        /** Throws an {@link IllegalArgumentException} if `condition` is false. */
        @JvmStatic
        fun checkArgument(condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws an {@link IllegalArgumentException} with `errorMessage` as its message if `condition` is false.
         */
        @JvmStatic
        fun checkArgument(errorMessage: String?, condition: Boolean) {
            if (!condition) {
                // A null message becomes the text "null", because Any?.toString() is used.
                throw IllegalArgumentException(errorMessage.toString())
            }
        }

        /** Throws an {@link IllegalArgumentException} if `index` is not in `[start, end]`. */
        @JvmStatic
        fun checkRange(index: Int, startInclusive: Int, endExclusive: Int, entityName: String) {
            // Both bounds are accepted, so an index equal to endExclusive passes. The message
            // shows a closed interval.
            if (index < startInclusive) {
                throw IllegalArgumentException(
                    entityName + " is out of range of [" + startInclusive + ", " + endExclusive + "] (too low)"
                )
            }
            if (index > endExclusive) {
                throw IllegalArgumentException(
                    entityName + " is out of range of [" + startInclusive + ", " + endExclusive + "] (too high)"
                )
            }
        }

        /** Throws an {@link IllegalArgumentException} if `index` is not positive or zero. */
        @JvmStatic
        fun checkNonNegative(index: Int) {
            if (index < 0) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws an {@link NullPointerException} if `reference` is null.
         */
        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: String?) {
            if (reference == null) {
                // A null message becomes the text "null" here as well.
                throw NullPointerException(errorMessage.toString())
            }
        }

        /** Throws an {@link IllegalStateException} with message if `condition` is false. */
        @JvmStatic
        fun checkState(errorMessage: String?, condition: Boolean) {
            if (!condition) {
                throw IllegalStateException(errorMessage)
            }
        }

        /** 将时间持续时长转换。 */
        @JvmStatic
        fun convertDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            // TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or
            // Long.MAX_VALUE. Example: 1500 ms converts to 1 s.
            return targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())
        }

        /** Throws an {@link IndexOutOfBoundsException} if `toIndex` is greater than `size`. */
        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            // toIndex equal to size passes, matching an exclusive end index.
            if (toIndex > size) {
                throw IndexOutOfBoundsException(
                    "toIndex ($toIndex) is greater than size ($size)."
                )
            }
        }

        /** 按算法标识解析私钥。 */
        @JvmStatic
        @Throws(IOException::class)
        fun parsePrivateKey(keyInfo: PrivateKeyData): PrivateKeyMaterial {
            val algOID = keyInfo.algorithm.oid
            // Branches are tried top to bottom. isBranchOf matches a whole family of identifiers,
            // while sameAs matches exactly one.
            when {
                algOID.isBranchOf(PqcAlgorithmIds.qTesla) -> {
                    val keyEnc = OctetData.of(keyInfo.parsedKey())

                    // The cast throws when the identifier has no entry in
                    // KeyLookup.qTeslaCategories.
                    val securityCategory = KeyLookup.qTeslaCategories[keyInfo.algorithm.oid] as Int

                    val encryptedKeyBytes = keyEnc.bytes
                    val privateKey = QTeslaKey(true)

                    // Only categories 5 and 6 are accepted, and the encoded key must be exactly
                    // 5224 or 12392 bytes long to match.
                    val keyLen = when(securityCategory){
                        5 -> 5224
                        6 -> 12392
                        else -> throw IllegalArgumentException("unknown security category: ${securityCategory}")
                    }
                    if (encryptedKeyBytes.size != keyLen) {
                        throw IllegalArgumentException("invalid key size for security category")
                    }
                    privateKey.securityCategory = securityCategory
                    privateKey.secret = org.bouncycastle.util.c_2.c(encryptedKeyBytes)
                    return privateKey
                }

                algOID.sameAs(PqcAlgorithmIds.sphincs256) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val treeDigestName = KeyLookup.sphincsTreeDigestName(Sphincs256Params.of(keyInfo.algorithm.parameters))

                    return Sphincs256Key(treeDigestName, keyBytes)
                }

                algOID.sameAs(PqcAlgorithmIds.newHope) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    // Each coefficient is two bytes, little-endian. Example: bytes 0x34, 0x12 give
                    // 0x1234. A trailing odd byte is ignored because the count is size / 2.
                    val coefficients = ShortArray(keyBytes.size / 2)
                    for (i in coefficients.indices) {
                        coefficients[i] = ((keyBytes[2 * i].toInt() and 0xff) or
                                ((keyBytes[2 * i + 1].toInt() and 0xff) shl 8)).toShort()
                    }

                    return NewHopeKey(coefficients)
                }

                algOID.sameAs(StandardKeyIds.hssLmsHashSig) -> {
                    val bytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val publicKey = keyInfo.publicKeyBits
                    // When c_2.a(0, bytes) is 1 the key is read as an HSS key. Any other value is
                    // read as a single LMS key.
                    if(org.bouncycastle.util.c_2.a(0, bytes) == 1){
                        if (publicKey != null) {
                            val publicKeyBytes = publicKey.octets()
                            val privatePart = org.bouncycastle.util.c_2.h(bytes, 4, bytes.size)
                            val publicPart = org.bouncycastle.util.c_2.h(publicKeyBytes, 4, publicKeyBytes.size)
                            val hssKey = HssPrivateKey.fromBytes(privatePart)

                            // Only the HSS path attaches the parsed public key to the returned
                            // private key.
                            hssKey.publicKey = HssPublicKey.fromBytes(publicPart)

                            return hssKey

                        } else {
                            val privatePart = org.bouncycastle.util.c_2.h(bytes, 4, bytes.size)
                            return HssPrivateKey.fromBytes(privatePart)
                        }
                    } else{
                        if (publicKey != null) {
                            val publicKeyBytes = publicKey.octets()
                            val lmsKey = LmsPrivateKey.fromBytes(org.bouncycastle.util.c_2.h(bytes, 4, bytes.size))
                            LmsPublicKey.fromBytes(publicKeyBytes)

                            return lmsKey
                        } else {
                            return LmsPrivateKey.fromBytes(org.bouncycastle.util.c_2.h(bytes, 4, bytes.size))
                        }

                    }
                }

                algOID.isBranchOf(PqcAlgorithmIds.sphincsPlus) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val paramId = org.bouncycastle.util.c_2.a(0, keyBytes)
                    val params = SphincsPlusParams.byId[paramId] as SphincsPlusParams?
                    return SphincsPlusKey(params, org.bouncycastle.util.c_2.h(keyBytes, 4, keyBytes.size))
                }

                algOID.isBranchOf(PqcAlgorithmIds.picnic) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val params = KeyLookup.picnicParams[keyInfo.algorithm.oid] as PicnicParams?

                    return PicnicKey(params, keyBytes)
                }

                algOID.isBranchOf(PqcAlgorithmIds.mcElieceKem) -> {
                    var gMSSPrivateKey: McElieceKemPrivateStructure? = null

                    val encodedKey = keyInfo.parsedKey()
                    if (encodedKey != null) {
                        val key = ValueSequence.of(encodedKey)
                        // Version must be 0. Elements 1 to 5 hold the key parts, and a seventh
                        // element, when present, holds the public key.
                        gMSSPrivateKey = McElieceKemPrivateStructure().apply {
                            this.version = org.bouncycastle.util.a_2.e(IntegerValue.of(key.element(0)).value())
                            if (this.version != 0) {
                                throw IllegalArgumentException("unrecognized version")
                            }
                            this.delta = org.bouncycastle.util.c_2.c(OctetData.of(key.element(1)).bytes)
                            this.controlBits = org.bouncycastle.util.c_2.c(OctetData.of(key.element(2)).bytes)
                            this.goppaPolynomial = org.bouncycastle.util.c_2.c(OctetData.of(key.element(3)).bytes)
                            this.alpha = org.bouncycastle.util.c_2.c(OctetData.of(key.element(4)).bytes)
                            this.rejectionSecret = org.bouncycastle.util.c_2.c(OctetData.of(key.element(5)).bytes)
                            if (key.size() == 7) {
                                this.publicKey = McElieceKemPublicStructure.of(key.element(6))
                            }
                        }
                    }

                    val algorithmOid = keyInfo.algorithm.oid
                    val params = KeyLookup.mcElieceParams[algorithmOid] as McElieceKemParams?

                    return McElieceKemKey(params,
                        org.bouncycastle.util.c_2.c(gMSSPrivateKey!!.delta),
                        org.bouncycastle.util.c_2.c(gMSSPrivateKey.controlBits),
                        org.bouncycastle.util.c_2.c(gMSSPrivateKey.goppaPolynomial),
                        org.bouncycastle.util.c_2.c(gMSSPrivateKey.alpha),
                        org.bouncycastle.util.c_2.c(gMSSPrivateKey.rejectionSecret)
                    )
                }

                algOID.isBranchOf(PqcAlgorithmIds.frodo) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val params = KeyLookup.frodoParams[keyInfo.algorithm.oid] as FrodoParams?
                    val privateKey = FrodoKey(params, true)
                    privateKey.secret = org.bouncycastle.util.c_2.c(keyBytes)
                    return privateKey
                }

                algOID.isBranchOf(PqcAlgorithmIds.saber) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val params = KeyLookup.saberParams[keyInfo.algorithm.oid] as SaberParams?
                    val privateKey = SaberKey(params, true)
                    privateKey.secret = org.bouncycastle.util.c_2.c(keyBytes)
                    return privateKey
                }

                algOID.isBranchOf(PqcAlgorithmIds.ntru) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val params = KeyLookup.ntruParams[keyInfo.algorithm.oid] as NtruParams?
                    val privateKey = NtruKey(params, true)
                    privateKey.secret = org.bouncycastle.util.c_2.c(keyBytes)
                    return privateKey
                }

                algOID.isBranchOf(PqcAlgorithmIds.latticeKem) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val params = KeyLookup.latticeKemParams[keyInfo.algorithm.oid] as LatticeKemParams?

                    return LatticeKemKey(params, keyBytes)
                }

                algOID.isBranchOf(PqcAlgorithmIds.kyber) -> {
                    val asn1 = ValueSequence.of(keyInfo.parsedKey())
                    val params = KeyLookup.kyberParams[keyInfo.algorithm.oid] as KyberParams?

                    val version = IntegerValue.of(asn1.element(0)).intValue()
                    if (version != 0) {
                        throw IOException("unknown private key version: $version")
                    }

                    val publicKeyBits = keyInfo.publicKeyBits
                    if (publicKeyBits != null) {
                        val publicKey = ValueSequence.of(publicKeyBits.octets())

                        return KyberKey(params, OctetData.of(asn1.element(1)).bytes, OctetData.of(asn1.element(2)).bytes, OctetData.of(asn1.element(3)).bytes,
                            OctetData.of(publicKey.element(0)).bytes,
                            OctetData.of(publicKey.element(1)).bytes)
                    } else {
                        return KyberKey(params, OctetData.of(asn1.element(1)).bytes, OctetData.of(asn1.element(2)).bytes, OctetData.of(asn1.element(3)).bytes, null, null)
                    }
                }

                algOID.isBranchOf(PqcAlgorithmIds.ntruLPrime) -> {
                    val asn1 = ValueSequence.of(keyInfo.parsedKey())
                    val params = KeyLookup.lPrimeParams[keyInfo.algorithm.oid] as LPrimeParams?

                    return LPrimeKey(params, OctetData.of(asn1.element(0)).bytes, OctetData.of(asn1.element(1)).bytes, OctetData.of(asn1.element(2)).bytes, OctetData.of(asn1.element(3)).bytes)
                }

                algOID.isBranchOf(PqcAlgorithmIds.sntruPrime) -> {
                    val asn1 = ValueSequence.of(keyInfo.parsedKey())
                    val params = KeyLookup.streamlinedPrimeParams[keyInfo.algorithm.oid] as StreamlinedPrimeParams?

                    return StreamlinedPrimeKey(params, OctetData.of(asn1.element(0)).bytes, OctetData.of(asn1.element(1)).bytes, OctetData.of(asn1.element(2)).bytes, OctetData.of(asn1.element(3)).bytes, OctetData.of(asn1.element(4)).bytes)
                }

                algOID.sameAs(PqcAlgorithmIds.dilithium2) ||
                        algOID.sameAs(PqcAlgorithmIds.dilithium3) ||
                        algOID.sameAs(PqcAlgorithmIds.dilithium5) ||
                        algOID.sameAs(PqcAlgorithmIds.dilithium2Aes) ||
                        algOID.sameAs(PqcAlgorithmIds.dilithium3Aes) ||
                        algOID.sameAs(PqcAlgorithmIds.dilithium5Aes) -> {
                    val asn1 = ValueSequence.of(keyInfo.parsedKey())
                    val params = KeyLookup.dilithiumParams[keyInfo.algorithm.oid] as DilithiumParams?

                    val version = IntegerValue.of(asn1.element(0)).intValue()
                    if (version != 0) {
                        throw IOException("unknown private key version: $version")
                    }

                    val publicKeyBits = keyInfo.publicKeyBits
                    if (publicKeyBits != null) {
                        val publicKey = ValueSequence.of(publicKeyBits.octets())

                        return DilithiumKey(params, BitData.of(asn1.element(1)).octets(), BitData.of(asn1.element(2)).octets(), BitData.of(asn1.element(3)).octets(), BitData.of(
                            asn1.element(4)
                        ).octets(), BitData.of(asn1.element(5)).octets(), BitData.of(asn1.element(6)).octets(),
                            OctetData.of(publicKey.element(1)).bytes)
                    } else {
                        return DilithiumKey(params, BitData.of(asn1.element(1)).octets(), BitData.of(asn1.element(2)).octets(), BitData.of(asn1.element(3)).octets(), BitData.of(
                            asn1.element(4)
                        ).octets(), BitData.of(asn1.element(5)).octets(), BitData.of(asn1.element(6)).octets(),  null)
                    }
                }

                algOID.sameAs(PqcAlgorithmIds.falcon512) ||
                        algOID.sameAs(PqcAlgorithmIds.falcon1024) -> {
                    val asn1 = ValueSequence.of(keyInfo.parsedKey())
                    val params = KeyLookup.falconParams[keyInfo.algorithm.oid] as FalconParams?

                    val version = IntegerValue.of(asn1.element(0)).intValue()
                    if (version != 1) {
                        throw IOException("unknown private key version: $version")
                    }

                    val index = OctetData.of(asn1.element(1))
                    val publicKeyBits = keyInfo.publicKeyBits
                    if (publicKeyBits != null) {

                        return FalconKey(params, index.bytes, OctetData.of(asn1.element(2)).bytes, OctetData.of(asn1.element(3)).bytes, publicKeyBits.octets())
                    } else {

                        return FalconKey(params, index.bytes, OctetData.of(asn1.element(2)).bytes, OctetData.of(asn1.element(3)).bytes, null)
                    }
                }

                algOID.isBranchOf(PqcAlgorithmIds.bike) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    // This cast has no "?", so an identifier missing from bikeParams throws
                    // instead of passing null on.
                    val params = KeyLookup.bikeParams[keyInfo.algorithm.oid] as BikeParams
                    // h0 and h1 each take ceil(rBits / 8) bytes, and sigma takes the rest.
                    // Example: rBits 20 gives 3 bytes, so h0 is [0,3), h1 is [3,6) and sigma is
                    // [6,end).
                    val h0 = org.bouncycastle.util.c_2.h(keyBytes, 0, (params.rBits + 7) / 8)
                    val rBits = params.rBits
                    val h1 = org.bouncycastle.util.c_2.h(keyBytes, (rBits + 7) / 8, (rBits + 7) / 8 * 2)
                    val sigma = org.bouncycastle.util.c_2.h(keyBytes, (params.rBits + 7) / 8 * 2, keyBytes.size)
                    val privateKey = BikeKey(params, true)
                    privateKey.h0 = org.bouncycastle.util.c_2.c(h0)
                    privateKey.h1 = org.bouncycastle.util.c_2.c(h1)
                    privateKey.sigma = org.bouncycastle.util.c_2.c(sigma)
                    return privateKey
                }

                algOID.isBranchOf(PqcAlgorithmIds.hqc) -> {
                    val keyBytes = OctetData.of(keyInfo.parsedKey()).bytes
                    val params = KeyLookup.hqcParams[keyInfo.algorithm.oid] as HqcParams?
                    val privateKey = HqcKey(params)
                    privateKey.secret = org.bouncycastle.util.c_2.c(keyBytes)
                    return privateKey
                }

                algOID.sameAs(PqcAlgorithmIds.xmss) -> {
                    val keyParams = XmssParamsStructure.of(keyInfo.algorithm.parameters)
                    val treeDigest = keyParams.treeDigest.oid

                    var privateKey: XmssPrivateStructure? = null
                    val encodedKey = keyInfo.parsedKey()
                    if (encodedKey != null) {
                        val key = ValueSequence.of(encodedKey)
                        privateKey = XmssPrivateStructure(key)
                    }
                    try {
                        val digest = KeyLookup.digestFor(treeDigest)

                        return XmssSigningKey(
                            XmssKeyBuilder(XmssTreeParams(keyParams.height, digest)).apply {
                        // If parsedKey() returned null, privateKey is null and this !! throws
                        // NullPointerException.
                        this.index = privateKey!!.index

                        this.secretKeySeed = CommonUtils.copyArray(org.bouncycastle.util.c_2.c(privateKey.secretKeySeed))
                        this.secretKeyPrf = CommonUtils.copyArray(org.bouncycastle.util.c_2.c(privateKey.secretKeyPrf))
                        this.publicSeed = CommonUtils.copyArray(org.bouncycastle.util.c_2.c(privateKey.publicSeed))
                        this.root = CommonUtils.copyArray(org.bouncycastle.util.c_2.c(privateKey.root))
                        // Version 0 keys carry no maxIndex, so the builder keeps its own value for
                        // them.
                        if (privateKey.version != 0) {
                            this.maxIndex = privateKey.maxIndex
                        }
                        val byteBDSState = org.bouncycastle.util.c_2.c(privateKey.bdsState)
                        if (byteBDSState != null) {
                            // The deserialized BDS state is rebound to the tree digest from the
                            // key parameters. A ClassNotFoundException from this step is rethrown
                            // as IOException.
                            this.bdsState = (CommonUtils.deserialize(byteBDSState, BDS::class.java) as BDS).withWOTSDigest(treeDigest)
                        }
                    } )
                    } catch (cnfe: ClassNotFoundException) {
                        throw IOException("ClassNotFoundException processing BDS state: " + cnfe.message)
                    }
                }

                algOID.sameAs(PqcIds.xmssMt) -> {
                    val keyParams = XmssMtParamsStructure.of(keyInfo.algorithm.parameters)
                    val treeDigest = keyParams.treeDigest.oid
                    try {
                        var privateKey: XmssMtPrivateStructure? = null
                        val encodedKey = keyInfo.parsedKey()
                        if (encodedKey != null) {
                            val key = ValueSequence.of(encodedKey)
                            privateKey = XmssMtPrivateStructure(key)
                        }

                        val digest = KeyLookup.digestFor(treeDigest)

                        return XmssMtSigningKey(XmssMtKeyBuilder(XmssMtTreeParams(keyParams.height, keyParams.layers, digest)).apply {

                            this.index = privateKey!!.index
                            this.secretKeySeed = CommonUtils.copyArray(org.bouncycastle.util.c_2.c(privateKey.secretKeySeed))
                            this.secretKeyPrf = CommonUtils.copyArray(org.bouncycastle.util.c_2.c(privateKey.secretKeyPrf))
                            this.publicSeed = CommonUtils.copyArray(org.bouncycastle.util.c_2.c(privateKey.publicSeed))
                            this.root = CommonUtils.copyArray(org.bouncycastle.util.c_2.c(privateKey.root))
                            // Same version rule as XMSS: maxIndex is taken only when the version
                            // is not 0.
                            if (privateKey.version != 0) {
                                this.maxIndex = privateKey.maxIndex
                            }
                            val byteBDSState = org.bouncycastle.util.c_2.c(privateKey.bdsState)
                            if (byteBDSState != null) {
                                // For XMSS^MT the serialized state is a BDSStateMap holding one
                                // state per layer, and it is likewise rebound to the tree digest.
                                this.withStateMap((CommonUtils.deserialize(byteBDSState, BDSStateMap::class.java) as BDSStateMap).withWOTSDigest(treeDigest))
                            }
                        })
                    } catch (cnfe: ClassNotFoundException) {
                        throw IOException("ClassNotFoundException processing BDS state: " + cnfe.message)
                    }
                }

                algOID.sameAs(PqcIds.mcElieceCca2) -> {
                    val mcElieceCCA2PrivateKey = McElieceCca2PrivateStructure.of(keyInfo.parsedKey())

                    // The field polynomial gets its own BinaryField built from the same encoding
                    // as the field passed beside it.
                    return McElieceCca2Key(mcElieceCCA2PrivateKey.codeLength, mcElieceCCA2PrivateKey.dimension,
                        BinaryField(mcElieceCCA2PrivateKey.fieldEncoding), FieldPolynomial(
                            BinaryField(mcElieceCCA2PrivateKey.fieldEncoding),
                            mcElieceCCA2PrivateKey.goppaPolynomial
                        ), IndexPermutation(mcElieceCCA2PrivateKey.permutation), KeyLookup.digestName(mcElieceCCA2PrivateKey.digest.oid))
                }

                else -> throw RuntimeException("algorithm identifier in private key not recognised")
            }
        }


        /** 编码字符串。 */
        @JvmStatic
        fun encodeString(string: String, charset: Charset?): ByteArray{
            // A null charset falls back to ZipCharsets.defaultCharset.
            return charset?.let { string.toByteArray(it) }?:string.toByteArray(ZipCharsets.defaultCharset)
        }

        /** 解码字符串。 */
        @JvmStatic
        fun decodeString(bytes: ByteArray, isUtf8Encoding: Boolean, charset: Charset?): String {
            // The explicit charset wins, then UTF-8 when the flag is set, then Cp437, and finally
            // the platform default if Cp437 is unavailable.
            return charset?.let { String(bytes, it) }
                ?: if (isUtf8Encoding) String(bytes, ZipCharsets.utf8)
                else try {
                    java.lang.String(bytes, "Cp437").toString()
                } catch (_: UnsupportedEncodingException) {
                    String(bytes)
                }
        }

        /** 颜色内插。 */
        @JvmStatic
        @ColorInt
        fun interpolateColor(@ColorInt colorA: Int, fraction: Float, @ColorInt colorB: Int): Int {
            // Each ARGB channel is interpolated on its own and truncated toward zero. fraction 0
            // gives colorA and 1 gives colorB. Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives
            // 0xFF7F7F7F.
            val alphaA: Int = colorA shr 24 and 0xff
            val redA: Int = colorA shr 16 and 0xff
            val greenA: Int = colorA shr 8 and 0xff
            val blueA: Int = colorA and 0xff
            val alphaB: Int = colorB shr 24 and 0xff
            val redB: Int = colorB shr 16 and 0xff
            val greenB: Int = colorB shr 8 and 0xff
            val blueB: Int = colorB and 0xff
            // Results are not clamped, so fraction is expected to stay within 0..1. Otherwise a
            // channel can carry into its neighbour.
            return (alphaA + ((alphaB - alphaA) * fraction).toInt() shl 24 or
                    (redA + ((redB - redA) * fraction).toInt() shl 16) or
                    (greenA + ((greenB - greenA) * fraction).toInt() shl 8) or
                    (blueA + ((blueB - blueA) * fraction).toInt()))
        }

        /** 从原Intent拷贝打开视图的数据及URI授权。 */
        @JvmStatic
        fun copyViewIntent(sourceIntent: Intent, targetIntent: Intent) {
            if (sourceIntent.action == Intent.ACTION_VIEW) {
                val schemes = ArrayFunctions.toSet(arrayOf(ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE))
                val scheme: String? = sourceIntent.data?.scheme
                // Only content: and file: URIs are copied.
                if (IterableFunctions.contains(scheme, schemes)) {
                    targetIntent.action = Intent.ACTION_VIEW
                    targetIntent.setDataAndType(sourceIntent.data, sourceIntent.type)
                    // The URI is placed in the ClipData as well, so that the grant flags apply to
                    // it when the target intent is started.
                    targetIntent.clipData = ClipData.newRawUri("", sourceIntent.data)
                    // Only the read and persistable grants are carried over. Write and other flags
                    // of the source intent are dropped.
                    targetIntent.addFlags(sourceIntent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
                }
            }
        }

        /** 在Zip模型中获取文件名字符串对应的文件头内容，兼容不同分隔符。 */
        @JvmStatic
        @Throws(ZipException::class)
        fun findFileHeader(zipModel: ArchiveModel?, fileName: String): ArchiveEntry? {
            return when{
                // Tries the name as given first, then with every backslash turned into "/", then
                // with every "/" turned into a backslash. The first match wins, and each
                // successful lookup runs twice.
                findFileHeaderExact(zipModel,fileName) != null-> findFileHeaderExact(zipModel,fileName)
                findFileHeaderExact(zipModel,fileName.replace("\\\\".toRegex(), "/")) != null
                    -> findFileHeaderExact(zipModel,fileName.replace("\\\\".toRegex(), "/"))
                findFileHeaderExact(zipModel,fileName.replace("/".toRegex(), "\\\\")) != null
                    -> findFileHeaderExact(zipModel,fileName.replace("/".toRegex(), "\\\\"))
                else-> null
            }
        }

        /** 在Zip模型中获取文件名字符串对应的文件头内容。 */
        @JvmStatic
        @Throws(ZipException::class)
        fun findFileHeaderExact(zipModel: ArchiveModel?, fileName: String): ArchiveEntry? {
            if (zipModel == null)
                throw ZipException("zip model is null, cannot determine file header with exact match for fileName: $fileName")
            // A name that ZipStrings.hasText rejects throws ZipException rather than returning
            // null.
            if (!ZipStrings.hasText(fileName))
                throw ZipException("file name is null, cannot determine file header with exact match for fileName: $fileName")
            val directory = zipModel.directory
            if (directory == null)
                throw ZipException("central directory is null, cannot determine file header with exact match for fileName: $fileName")
            val fileHeaders = directory.entries
            if (fileHeaders == null)
                throw ZipException("file Headers are null, cannot determine file header with exact match for fileName: $fileName")

            // Names are compared with equals, so the match is case-sensitive. Entries whose names
            // fail ZipStrings.hasText are skipped, and an empty list returns null.
            if (fileHeaders.size != 0) {
                for (fileHeader in zipModel.directory.entries as ArrayList<ArchiveEntry>) {
                    val currentFileName = fileHeader.fileName
                    if (!ZipStrings.hasText(currentFileName)) continue
                    if (fileName.equals(currentFileName))
                        return fileHeader
                }
            }
            return null
        }

        /** 返回第一个非空的系统属性值，都为空时返回空字符串。 */
        @JvmStatic
        fun getFirstSystemProperty(properties: Array<String>): String {
            // The array order is the priority order. An empty array, or one where no value is
            // found, returns "".
            for (value in properties) {
                val fetchedPropertyValue = getSystemProperty(value)
                if (fetchedPropertyValue.isNotEmpty()) {
                    return fetchedPropertyValue
                }
            }
            return ""
        }

        /** 通过 getprop 命令读取系统属性。 */
        @JvmStatic
        @Throws(IOException::class)
        fun readSystemProperty(property: String?): String? {
            var reader: BufferedReader? = null
            return try {
                val process: java.lang.Process = java.lang.Runtime.getRuntime().exec("getprop $property")
                reader = BufferedReader(
                    InputStreamReader(
                        process.inputStream
                    ), 1024
                )
                // Only the first line of getprop output is returned, and it is null when there is
                // no output.
                reader.readLine()
            } finally {
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        // ignore
                    }
                }
            }
        }

        /** 依次通过反射、getprop 命令和 build.prop 文件读取系统属性，读不到时返回空字符串。 */
        @JvmStatic
        fun getSystemProperty(property: String?): String {
            // Sources are tried in order: SystemProperties through reflection, then getprop, then
            // /system/build.prop. An empty value counts as missing and moves on to the next
            // source.
            if (property != null && property.isNotEmpty()) {
                var fetchedPropertyValue: String? = null
                // Try to call SystemProperties.get(name, defaultValue) through reflection first
                try {
                    val systemPropertyClazz: Class<*> =
                        Class.forName("android.os.SystemProperties")
                    val getMethod: Method = systemPropertyClazz.getMethod(
                        "get",
                        String::class.java, String::class.java
                    )
                    fetchedPropertyValue = getMethod.invoke(
                        systemPropertyClazz,
                        property,
                        ""
                    ) as String?
                } catch (e: Exception) {
                    // Do nothing. Fetch the property value using shell
                }
                if (fetchedPropertyValue != null && fetchedPropertyValue.isNotEmpty()) {
                    return fetchedPropertyValue
                }
                try {
                    fetchedPropertyValue = readSystemProperty(property)
                } catch (e: IOException) {
                    // Do nothing. Fetch the property value using properties file
                }
                if (fetchedPropertyValue != null && fetchedPropertyValue.isNotEmpty()) {
                    return fetchedPropertyValue
                }
                try {
                    val properties = Properties()
                    val propertyFile: File =
                        File(File(Environment.getRootDirectory(), "build.prop").toString())
                    val fis: InputStream = FileInputStream(propertyFile)
                    try {
                        properties.load(fis)
                        fetchedPropertyValue = properties.getProperty(property, "")
                    } finally {
                        fis.close()
                    }
                } catch (e: Throwable) {
                    // Only IOException is swallowed, which covers a missing build.prop. Any other
                    // throwable is rethrown.
                    if (e !is IOException) {
                        throw e
                    }
                }
                if (fetchedPropertyValue != null && fetchedPropertyValue.isNotEmpty()) {
                    return fetchedPropertyValue
                }
            }
            return ""
        }

        /** 是否有任一系统属性的值非空。 */
        @JvmStatic
        fun hasSystemProperty(properties: Array<String>): Boolean {
            // Stops at the first non-empty value. An empty array returns false.
            return Arrays.stream(properties).anyMatch { prop: String? ->
                !TextUtils.isEmpty(
                    getSystemProperty(prop)
                )
            }
        }

        /**
         * Truncates a string to as many perceived characters as possible without exceeding a number
         * of code points limit.
         *
         * @param maximumCodePoints the maximum amount of code points in the truncated output
         * @param source the input string which will be truncated
         * @return a string truncated to the maximum number of perceived characters without going above
         * the code points limit
         */
        @JvmStatic
        fun truncateToCodePoints(
            maximumCodePoints: Int,
            source: String
        ): TruncatedText {
            var codePointCount = 0
            var inputIterator = 0

            while (inputIterator < source.length && codePointCount < maximumCodePoints) {
                // Counts code points rather than chars, so a surrogate pair advances the index by
                // 2 but counts once.
                inputIterator += Character.charCount(source.codePointAt(inputIterator))
                codePointCount++
            }
            // The whole string fits, so it is returned unchanged and marked as not truncated.
            if (inputIterator == source.length) {
                return TruncatedText(source, false)
            }

            val localeIndependentBreakIterator: BreakIterator =
                BreakIterator.getCharacterInstance(Locale.ROOT)

            localeIndependentBreakIterator.setText(source)

            // Truncate the result to perceived character boundaries
            if (!localeIndependentBreakIterator.isBoundary(inputIterator)) {
                inputIterator = localeIndependentBreakIterator.preceding(inputIterator)
                // preceding() returns BreakIterator.DONE (-1) when there is no earlier boundary,
                // so the index is clamped to 0.
                if (inputIterator < 0) {
                    inputIterator = 0
                }
            }

            val truncatedInput = source.substring(0, inputIterator)

            return TruncatedText(truncatedInput, true)
        }
    }

    abstract fun swapListener(future: PendingFuture?, expected: FutureListener?, update: FutureListener?): Boolean

    abstract fun swapValue(future: PendingFuture?, expected: Any?, update: Any?): Boolean

    abstract fun swapWaiter(future: PendingFuture?, expected: FutureWaiter?, update: FutureWaiter?): Boolean

    abstract fun notifyCallback(callback: Any?, sender: Any?, arg: Int, extra: androidx.databinding.h_2?)

    abstract fun linkWaiter(waiter: FutureWaiter?, next: FutureWaiter?)

    abstract fun assignThread(waiter: FutureWaiter?, thread: Thread?)
}
