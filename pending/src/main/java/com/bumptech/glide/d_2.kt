package com.bumptech.glide

import androidx.core.view.WindowInsetsControllerCompat
import actions.DiaryReviewAction
import android.graphics.Color
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.camera2.internal.compat.f
import androidx.fragment.app.FragmentManager
import androidx.media3.common.Metadata as C_2
import androidx.media3.exoplayer.i_2
import asn1.ActionHolder
import asn1.ApiResponse
import asn1.Asn1Encodable
import asn1.Asn1Primitive
import asn1.BackupListing
import asn1.BitString
import asn1.DelegatingHolder
import asn1.FocusTargetNode
import asn1.GeneralizedTime
import asn1.ObjectIdentifier
import asn1.PendingMedia
import asn1.TaggedObject
import app.callbacks.ActionDispatcher2
import app.callbacks.EntryClickListener
import kotlinx.coroutines.channels.SendChannel as CardFooterClickListener
import kotlinx.coroutines.channels.ProducerScope
import app.asn1.cms.ContentInfoChoice
import cms.CustomHomeBgParam
import app.asn1.cms.EnvelopedDataContent
import app.asn1.cms.KEKRecipientInfo
import app.asn1.cms.KeyAgreeRecipientIdentifier
import app.asn1.cms.KeyEncryptionRecipientInfo
import app.asn1.cms.OriginatorIdentifierOrKey
import cms.OriginatorPublicKeyInfo
import cms.OtherKeyAttribute
import app.asn1.cms.OtherRecipientInfo
import cms.PasswordRecipientInfo
import cms.RecipientEncryptedKey
import cms.RecipientIdentifierChoice
import cms.RecipientKeyIdentifier
import com.google.android.gms.internal.auth.h_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.DiaryReviewBottomSheet
import androidx.constraintlayout.core.motion.utils.CurveFit
import androidx.media3.extractor.metadata.MetadataInputBuffer as ByteSource
import java.nio.ByteBuffer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import app.util6.ErrorReporter
import app.wrapper.TaggedWrapper
import x509.AlgorithmIdentifier
import x509.SubjectKeyId

public abstract class d_2 {

    companion object {
        /**
         * Builds two actions in a fixed order, copy first and then delete, with only delete marked
         * primary. containerOptions is passed to the sheet as its custom content.
         */
        fun showDiaryOptionsDialog(
            activity: AppCompatActivity, fragmentManager: FragmentManager,
            diary: Diary, comment: DiaryComment, containerOptions: LinearLayout,
            actionDispatcher2: ActionDispatcher2
        ) {
            val actions = listOf(
                DialogAction(
                    label = activity.getString(R.string.btn_copy_comment),
                    icon = R.drawable.img_copy_,
                    destructive = false,
                    run = EntryClickListener(
                        activity,
                        fragmentManager,
                        diary,
                        comment,
                        12
                    )
                ),
                DialogAction(
                    label = activity.getString(R.string.btn_delete_comment),
                    icon = R.drawable.img_delete,
                    destructive = true,
                    run = EntryClickListener(
                        activity,
                        diary,
                        comment,
                        actionDispatcher2
                    )
                )
            )

            AppDialogs.showActionSheet(
                activity = activity,
                actions = actions,
                customContent = containerOptions
            )
        }

        fun showDiaryReviewPremiumDialog(
            activity: AppCompatActivity,
            fragmentManager: FragmentManager,
            diaryUuid: String,
            comment: DiaryComment
        ) {
            // The action is built first so the bypass path can run it directly without showing a
            // sheet.
            val openReview = DiaryReviewAction(11, fragmentManager, diaryUuid, comment)
            // When shouldBypassInit is true, the review opens immediately and no sheet is shown.
            if (ErrorReporter.getInstance().shouldBypassInit()) {
                openReview.invoke()
                return
            }
            // The sheet is shown only while the activity is alive, fragmentManager.L() is false
            // and no fragment with this tag exists yet, so repeated taps do not stack duplicate
            // sheets.
            if (!activity.isFinishing && !activity.isDestroyed && !fragmentManager.isStateSaved
                && fragmentManager.findFragmentByTag("DiaryReviewPremiumDialog") == null
                && !fragmentManager.isStateSaved
            ) {
                // This tag must match the one used in findFragmentByTag above, or the duplicate
                // check stops working.
                DiaryReviewBottomSheet().show(fragmentManager, "DiaryReviewPremiumDialog")
            }
        }

        /**
         * Turns each recipient element into one or more entries of the returned collection,
         * keeping input order. Key-agreement recipients expand into one entry per encrypted key.
         * An unknown element type throws IllegalArgumentException, and an unknown tag throws
         * IllegalStateException.
         */
        fun parseRecipientInfos(
            recipientInfos: DelegatingHolder,
            contentEncryptionAlgorithm: AlgorithmIdentifier,
            providerName: f
        ): org.bouncycastle.cms.o_2 {
            val infos = ArrayList<org.bouncycastle.cms.n_2>()

            for (element in recipientInfos.elements) {
                // Already-wrapped values are used directly. Sequences and tagged objects are
                // wrapped, and any other type throws.
                val recipientInfo: CustomHomeBgParam = if (element != null && element !is CustomHomeBgParam) {
                    if (element is FocusTargetNode) {
                        CustomHomeBgParam(element)
                    } else {
                        if (element !is TaggedObject) {
                            throw IllegalArgumentException("unknown object in factory: " + element.javaClass.name)
                        }
                        CustomHomeBgParam(element)
                    }
                } else {
                    element as CustomHomeBgParam
                }

                val content = recipientInfo.info
                val contextParser = FocusTargetNode.contextParser
                // Tagged content selects the recipient kind by tag number. Untagged content is
                // always read as a plain sequence.
                val info: ApiResponse? = if (content is TaggedObject) {
                    when (content.tagNo) {
                        1 -> {
                            // The content is parsed with implicit tagging (false), so the tag
                            // stands in for the SEQUENCE tag and the result is re-read as a
                            // sequence. If the parse yields null, info is null and this recipient
                            // adds nothing.
                            val o = contextParser.parseContextSpecific(content, false) as FocusTargetNode?
                            if (o != null) {
                                val seq = FocusTargetNode.getInstance(o)
                                val agreeInfo = EnvelopedDataContent()
                                // Positions are fixed: version at 0, tagged originator at 1, then
                                // optional keying material, key-encryption algorithm and encrypted
                                // keys.
                                agreeInfo.version = seq.getObjectAt(0) as PendingMedia

                                //
                                // OriginatorIdentifierOrKey
                                //
                                val originator = (seq.getObjectAt(1) as TaggedObject).`object`
                                // The originator may be an untagged sequence, tag 0 (key
                                // identifier bytes) or tag 1 (algorithm at 0, bit string at 1).
                                // Any other tag throws.
                                agreeInfo.originatorInfo = if (originator != null) {
                                    if (originator !is FocusTargetNode) {
                                        if (originator is TaggedObject && originator.tagNo == 0) {
                                            val octets = ActionHolder.contextParser.parseContextSpecific(
                                                originator,
                                                false
                                            ) as ActionHolder?
                                            val keyId = if (octets != null) {
                                                val keyBytes = ActionHolder.getInstance(octets).bytes
                                                SubjectKeyId().apply {
                                                    bytes = org.bouncycastle.util.c_2.c(keyBytes)
                                                }
                                            } else {
                                                null
                                            }
                                            ContentInfoChoice().apply {
                                                choice = BackupListing(2, 128, 0, keyId)
                                            }
                                        } else if (originator is TaggedObject && originator.tagNo == 1) {
                                            val keySeq = contextParser.parseContextSpecific(
                                                originator,
                                                false
                                            ) as FocusTargetNode?
                                            val publicKeyInfo = if (keySeq != null) {
                                                val publicKeySeq = FocusTargetNode.getInstance(keySeq)
                                                OriginatorPublicKeyInfo().apply {
                                                    algorithm = AlgorithmIdentifier.getInstance(publicKeySeq.getObjectAt(0))
                                                    publicKey = publicKeySeq.getObjectAt(1) as BitString
                                                }
                                            } else {
                                                null
                                            }
                                            ContentInfoChoice().apply {
                                                choice = BackupListing(2, 128, 1, publicKeyInfo)
                                            }
                                        } else {
                                            throw IllegalArgumentException(
                                                "Invalid OriginatorIdentifierOrKey: " + originator.javaClass.name
                                            )
                                        }
                                    } else {
                                        ContentInfoChoice().apply {
                                            choice = KeyAgreeRecipientIdentifier.getInstance(originator)
                                        }
                                    }
                                } else {
                                    null
                                }

                                //
                                // UserKeyingMaterial
                                //
                                val next: Int
                                // Keying material is optional and tagged, so its presence shifts
                                // every later index: with it the key-encryption algorithm is at 3
                                // and the encrypted keys at 4; without it they are at 2 and 3.
                                if (seq.getObjectAt(2) is TaggedObject) {
                                    agreeInfo.uniqueId =
                                        ActionHolder.getInstance(seq.getObjectAt(2) as TaggedObject, true)
                                    next = 3
                                } else {
                                    next = 2
                                }

                                //
                                // KeyEncryptionAlgorithmIdentifier
                                //
                                agreeInfo.keyEncryptionAlgorithm =
                                    AlgorithmIdentifier.getInstance(seq.getObjectAt(next))
                                agreeInfo.encryptedKey = seq.getObjectAt(next + 1) as FocusTargetNode
                                agreeInfo
                            } else {
                                null
                            }
                        }

                        // isExplicit decides whether the inner value is read with explicit or
                        // implicit tagging. Both branches build the same type.
                        2 -> if (content.isExplicit()) {
                            KEKRecipientInfo.getInstance(content, true)
                        } else {
                            KEKRecipientInfo.getInstance(content, false)
                        }

                        3 -> {
                            val o = contextParser.parseContextSpecific(content, false) as FocusTargetNode?
                            if (o != null) {
                                val seq = FocusTargetNode.getInstance(o)
                                val passwordInfo = PasswordRecipientInfo()
                                passwordInfo.version = seq.getObjectAt(0) as PendingMedia
                                val encryptedKey: Asn1Encodable
                                // The key-derivation algorithm is optional and is recognised only
                                // by being tagged; when present, the key-encryption algorithm and
                                // encrypted key move from positions 1 and 2 to 2 and 3.
                                if (seq.getObjectAt(1) is TaggedObject) {
                                    passwordInfo.keyDerivationAlgorithm = AlgorithmIdentifier.getInstance(
                                        FocusTargetNode.getInstance(seq.getObjectAt(1) as TaggedObject, false)
                                    )
                                    passwordInfo.keyEncryptionAlgorithm =
                                        AlgorithmIdentifier.getInstance(seq.getObjectAt(2))
                                    encryptedKey = seq.getObjectAt(3)
                                } else {
                                    passwordInfo.keyEncryptionAlgorithm =
                                        AlgorithmIdentifier.getInstance(seq.getObjectAt(1))
                                    encryptedKey = seq.getObjectAt(2)
                                }
                                passwordInfo.encryptedKey = encryptedKey as ActionHolder
                                passwordInfo
                            } else {
                                null
                            }
                        }

                        4 -> {
                            val o = contextParser.parseContextSpecific(content, false) as FocusTargetNode?
                            if (o != null) {
                                val seq = FocusTargetNode.getInstance(o)
                                val otherInfo = OtherRecipientInfo()
                                otherInfo.oriType = ObjectIdentifier.getInstance(seq.getObjectAt(0))
                                otherInfo.oriValue = seq.getObjectAt(1)
                                otherInfo
                            } else {
                                null
                            }
                        }

                        else -> throw IllegalStateException("unknown tag")
                    }
                } else {
                    // Untagged content is read positionally: version at 0, recipient identifier at
                    // 1, key-encryption algorithm at 2, encrypted key at 3. A wrong type at 0 or 3
                    // throws ClassCastException.
                    val seq = FocusTargetNode.getInstance(content)
                    val transInfo = KeyEncryptionRecipientInfo()
                    transInfo.version = seq.getObjectAt(0) as PendingMedia
                    val id = seq.getObjectAt(1)
                    // An identifier that is already normalised, or null, passes through as is.
                    // Other unknown types throw.
                    transInfo.recipientId = if (id != null && id !is RecipientIdentifierChoice) {
                        if (id is KeyAgreeRecipientIdentifier) {
                            RecipientIdentifierChoice().apply { choice = id }
                        } else if (id is ActionHolder) {
                            RecipientIdentifierChoice().apply { choice = BackupListing(2, 128, 0, id) }
                        } else if (id is Asn1Primitive) {
                            RecipientIdentifierChoice().apply { choice = id }
                        } else {
                            throw IllegalArgumentException(
                                "Illegal object in RecipientIdentifier: " + id.javaClass.name
                            )
                        }
                    } else {
                        id as RecipientIdentifierChoice?
                    }
                    transInfo.keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(2))
                    transInfo.encryptedKey = seq.getObjectAt(3) as ActionHolder
                    transInfo
                }

                if (info is KeyEncryptionRecipientInfo) {
                    val information = org.bouncycastle.cms.i_2(
                        info.keyEncryptionAlgorithm,
                        contentEncryptionAlgorithm,
                        providerName
                    )
                    information.e = info
                    val id = info.recipientId.choice
                    // A tagged choice gives an identifier made only of key bytes. Otherwise the
                    // originator and its algorithm value are used and the key bytes are left null.
                    val recipientId = if (id is TaggedObject) {
                        val keyId = ActionHolder.getInstance(ActionHolder.getInstance(id, false)).bytes
                        org.bouncycastle.cms.h_2(null, null, keyId)
                    } else {
                        val issuerAndSerial =
                            KeyAgreeRecipientIdentifier.getInstance(KeyAgreeRecipientIdentifier.getInstance(id))
                        org.bouncycastle.cms.h_2(
                            issuerAndSerial.originator,
                            issuerAndSerial.keyEncryptionAlgorithm.value,
                            null
                        )
                    }
                    information.a = recipientId
                    infos.add(information)
                } else if (info is EnvelopedDataContent) {
                    val recipientEncryptedKeys = info.encryptedKey

                    // One entry is produced per recipient encrypted key, and all of them share the
                    // key-encryption algorithm of the enclosing info.
                    for (j in 0 until recipientEncryptedKeys.size()) {
                        val recipientEncryptedKey = recipientEncryptedKeys.getObjectAt(j)

                        val recipientEncryptedKeyValue: RecipientEncryptedKey? =
                            if (recipientEncryptedKey is RecipientEncryptedKey) {
                                recipientEncryptedKey
                            } else if (recipientEncryptedKey != null) {
                                val seq = FocusTargetNode.getInstance(recipientEncryptedKey)

                                //
                                // KeyAgreeRecipientIdentifier
                                //
                                val subSeq = seq.getObjectAt(0)

                                val ident = RecipientEncryptedKey()

                                ident.identifier = if (subSeq != null && subSeq !is OriginatorIdentifierOrKey) {
                                    if (subSeq !is FocusTargetNode) {
                                        // Only an untagged sequence or tag 0 is accepted here;
                                        // anything else throws IllegalArgumentException.
                                        if (subSeq !is TaggedObject || subSeq.tagNo != 0) {
                                            throw IllegalArgumentException(
                                                "Invalid KeyAgreeRecipientIdentifier: " + subSeq.javaClass.name
                                            )
                                        }
                                        val o = contextParser.parseContextSpecific(subSeq, false) as FocusTargetNode?
                                        val keyIdentifier = if (o != null) {
                                            //
                                            // RecipientKeyIdentifier
                                            //
                                            val keySeq = FocusTargetNode.getInstance(o)
                                            val recipientKeyIdentifier = RecipientKeyIdentifier()
                                            recipientKeyIdentifier.subjectKeyId =
                                                ActionHolder.getInstance(keySeq.getObjectAt(0))
                                            // A key identifier sequence holds one to three
                                            // elements. With two, the second becomes the date if
                                            // it is a GeneralizedTime and the other attribute
                                            // otherwise; with three, it is date then other
                                            // attribute; any other size throws.
                                            when (keySeq.size()) {
                                                1 -> {}
                                                2 -> {
                                                    if (keySeq.getObjectAt(1) is GeneralizedTime) {
                                                        recipientKeyIdentifier.date =
                                                            GeneralizedTime.getInstance(keySeq.getObjectAt(1))
                                                    } else {
                                                        recipientKeyIdentifier.other =
                                                            OtherKeyAttribute.getInstance(keySeq.getObjectAt(1))
                                                    }
                                                }

                                                3 -> {
                                                    recipientKeyIdentifier.date =
                                                        GeneralizedTime.getInstance(keySeq.getObjectAt(1))
                                                    recipientKeyIdentifier.other =
                                                        OtherKeyAttribute.getInstance(keySeq.getObjectAt(2))
                                                }

                                                else -> {
                                                    throw IllegalArgumentException("Invalid RecipientKeyIdentifier")
                                                }
                                            }
                                            recipientKeyIdentifier
                                        } else {
                                            null
                                        }
                                        OriginatorIdentifierOrKey().apply {
                                            originatorKey = null
                                            subjectKeyId = keyIdentifier
                                        }
                                    } else {
                                        OriginatorIdentifierOrKey().apply {
                                            originatorKey = KeyAgreeRecipientIdentifier.getInstance(subSeq)
                                            subjectKeyId = null
                                        }
                                    }
                                } else {
                                    subSeq as OriginatorIdentifierOrKey?
                                }

                                //
                                // EncryptedKey
                                //
                                ident.encryptedKey = seq.getObjectAt(1) as ActionHolder

                                ident
                            } else {
                                null
                            }

                        // A null element in the encrypted key sequence produces a null value here,
                        // and the !! then throws NullPointerException.
                        val identifier = recipientEncryptedKeyValue!!.identifier
                        val issuerAndSerial = identifier.originatorKey
                        // Parsing sets exactly one of originatorKey and subjectKeyId, so a
                        // non-null originatorKey selects the originator/value form and otherwise
                        // only the key identifier bytes are used.
                        val ri = if (issuerAndSerial != null) {
                            org.bouncycastle.cms.f(
                                issuerAndSerial.originator,
                                issuerAndSerial.keyEncryptionAlgorithm.value,
                                null
                            )
                        } else {
                            org.bouncycastle.cms.f(null, null, identifier.subjectKeyId.subjectKeyId.bytes)
                        }

                        val information = org.bouncycastle.cms.g(
                            info.keyEncryptionAlgorithm,
                            contentEncryptionAlgorithm,
                            providerName
                        )
                        information.a = ri
                        infos.add(information)
                    }
                } else if (info is PasswordRecipientInfo) {
                    val information = org.bouncycastle.cms.l_2(
                        info.keyEncryptionAlgorithm,
                        contentEncryptionAlgorithm,
                        providerName
                    )
                    // Password recipients carry an identifier with no fields, so they cannot be
                    // told apart by identifier.
                    information.a = org.bouncycastle.cms.k_2()
                    infos.add(information)
                } else if (info is KEKRecipientInfo) {
                    val information = org.bouncycastle.cms.e_2(
                        info.keyEncryptionAlgorithm,
                        contentEncryptionAlgorithm,
                        providerName
                    )
                    // KEK recipients are identified only by the bytes of their key identifier.
                    information.a = org.bouncycastle.cms.d_2(info.kekId.keyIdentifier.bytes)
                    infos.add(information)
                }
            }

            // Recipients whose inner parse produced null contribute nothing, so the result can be
            // shorter than the input.
            return org.bouncycastle.cms.o_2(infos)
        }

        /**
         * Assumes low <= high, e.g. clampInt(15, 0, 10) = 10 and clampInt(-3, 0, 10) = 0. If low >
         * high, any value below low returns low.
         */
        fun clampInt(value: Int, low: Int, high: Int): Int {
            return when {
                value < low -> low
                value > high -> high
                else -> value
            }
        }

        /**
         * A NaN value fails both comparisons and is returned unchanged.
         */
        fun clampFloat(value: Float, low: Float, high: Float): Float {
            return when {
                value < low -> low
                value > high -> high
                else -> value
            }
        }

        /**
         * Order matters here. The translucent flags are cleared and
         * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added before the colours are set, because otherwise
         * the transparent bar colours are not applied.
         */
        fun makeWindowEdgeToEdge(
            window: Window,
            isThemeDark: Boolean,
            toggleNavColor: Boolean
        ) {
            // 1. CLEAR OLD FLAGS
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )

            // 2. CONFIGURE WINDOW BASICS
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            x1_2.t(window, false)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT

            // The contrast properties exist only on API 29 and up. The status bar never gets a
            // contrast scrim, while the navigation bar scrim follows toggleNavColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isStatusBarContrastEnforced = false
                window.isNavigationBarContrastEnforced = toggleNavColor
            }

            // 3. SOFT INPUT MODE
            // API 30+: no automatic adjustment; older versions: resize.
            val softInputMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            } else {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            }
            window.setSoftInputMode(softInputMode)

            // 4. CUTOUT FIX
            val layoutParams = window.attributes
            // SHORT_EDGES lets content extend into a display cutout on the short edges of the
            // screen.
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                i_2.k(layoutParams)
            }
            // The attributes are edited on a copy and take effect only when assigned back here, so
            // every change above must come before this line.
            window.attributes = layoutParams

            // 5. SYSTEM BAR APPEARANCE
            val view = window.decorView

            val windowController: WindowInsetsControllerCompat = WindowInsetsControllerCompat(window, view)

            // Apply the settings
            windowController.setAppearanceLightStatusBars(!isThemeDark)
            // Both calls receive the inverse of isThemeDark, so a dark theme passes false to each.
            windowController.setAppearanceLightNavigationBars(!isThemeDark)
        }

        /**
         * Keys from obj2 overwrite the same keys from obj1 because obj2 is copied second. Null
         * inputs are skipped, so two nulls give an empty object. On JSONException the error goes
         * to h_2.i and whatever was merged so far is returned.
         */
        fun mergeJsonObjects(obj1: JSONObject?, obj2: JSONObject?): JSONObject {
            val mergedJson = JSONObject()
            try {
                for (obj in listOf(obj1, obj2)) { // Loop through both
                    if (obj != null) {
                        val names = obj.keys()
                        while (names.hasNext()) {
                            val key = names.next()
                            mergedJson.put(key, obj.get(key))
                        }
                    }
                }
            } catch (e: JSONException) {
                h_2.i(e)
            }
            return mergedJson
        }


        fun enumEntries(entries: Array<Enum<*>>): List<Enum<*>> {
            return entries.toList()
        }

        /**
         * A null value removes the key instead of storing JSON null, so afterwards the key is
         * absent rather than present with a null value.
         */
        fun  putNullableBoolean(obj: JSONObject, key: String, value: Boolean?) {
            when {
                value == null -> obj.remove(key)
                else -> obj.put(key, value)
            }
        }

        // Decodes a ZigZag-encoded value.
        fun decodeZigZagLong(l: Long): Long {
            // Odd inputs decode to negatives and even inputs to non-negatives, e.g. 0→0, 1→-1,
            // 2→1, 3→-2. ushr keeps the sign bit from spreading, and -(1L and l) is all ones only
            // for odd l.
            return l ushr 1 xor -(1L and l)
        }

        // Decodes a ZigZag-encoded value.
        fun decodeZigZagInt(i: Int): Int {
            // Same mapping for Int, e.g. 4→2 and 5→-3.
            return i ushr 1 xor -(i and 1)
        }

        /**
         * Only a span of the same class with exactly this start, end and SPAN_EXCLUSIVE_EXCLUSIVE
         * flag is removed. With an existing 2..5 span, adding 2..5 replaces it, but an existing
         * 1..5 span stays alongside the new one.
         */
        fun setSpanReplacingExisting(builder: SpannableStringBuilder, newSpan: Any, start: Int, end: Int) {
            // 1. Get all spans of this specific type in this range
            val oldSpans = builder.getSpans(start, end, newSpan.javaClass)

            // 2. Check if any exist with the exact same boundaries
            for (span in oldSpans) {
                val spanStart = builder.getSpanStart(span)
                val spanEnd = builder.getSpanEnd(span)

                // If the existing span has the exact same range, remove it
                if (spanStart == start && spanEnd == end && builder.getSpanFlags(span) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                    builder.removeSpan(span)
                }
            }

            // 3. Now safely add the new span with the desired flag
            builder.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * A single time point always forces type 2, whatever interpolatorType says. Type 0 builds
         * a monotonic spline, type 2 a constant curve from only the first point, and every other
         * value a linear curve. t and values must be non-empty.
         */
        fun createCurve(interpolatorType: Int, t: DoubleArray, values: Array<DoubleArray>): CurveFit {
            // constraintlayout-core's CurveFit.get makes this choice: a single time point gives a
            // constant curve, type 0 a monotonic spline and any other type a linear fit.
            return CurveFit.get(interpolatorType, t, values)
        }

        // --- AWAIT CLOSE ---
        suspend fun ProducerScope<*>.awaitClose(block: Function0<Any?>) {
            // 1. Check Context
            if (kotlin.coroutines.coroutineContext[kotlinx.coroutines.Job] !== this as Any) {
                // The receiver must be the job of the calling coroutine, so this can run only
                // inside the producer that owns the channel.
                throw IllegalStateException("awaitClose() can only be invoked from the producer context")
            }

            // block runs in finally, so cleanup happens both when the channel closes and when the
            // waiting coroutine is cancelled.
            try {
                // 2. Suspend until the channel closes
                suspendCancellableCoroutine<Unit> { continuation ->
                    (this as CardFooterClickListener<*>).invokeOnClose {
                        continuation.resume(Unit)
                    }
                }
            } finally {
                // 3. Run the cleanup block after we are done waiting
                block.invoke()
            }
        }
    }

    abstract fun evaluate(t: Double): Double


    abstract fun getPosition(t: Double, pos: DoubleArray)
    abstract fun getPosition(t: Double, pos: FloatArray)
    abstract fun getSlope(t: Double): Double

    abstract fun getSlope(t: Double, v: DoubleArray)

    abstract fun getTimePoints(): DoubleArray

    open fun onViewDragStateChanged(state: Int) {}

    abstract fun onViewPositionChanged(changedView: View?, left: Int, top: Int)

    abstract fun onViewReleased(releasedChild: View?, xvel: Float, yvel: Float)

    open fun onViewCaptured(capturedChild: View?, activePointerId: Int) {}

    open fun onEdgeTouched(edgeFlags: Int, pointerId: Int) {}

    open fun onEdgeLocked(edgeFlags: Int) {}

    open fun getViewHorizontalDragRange(child: View?): Int {
        return 0
    }

    open fun getViewVerticalDragRange(child: View?): Int {
        return 0
    }

    abstract fun tryCaptureView(pointerId: Int, child: View?): Boolean

    abstract fun clampViewPositionHorizontal(child: View?, left: Int, dx: Int): Int

    abstract fun clampViewPositionVertical(child: View?, top: Int, dy: Int): Int


    /**
     * Requires the buffer to sit at position 0 and be backed by an accessible array with offset 0,
     * so buffer positions and backing-array indices coincide before decodeWithBuffer runs.
     */
    open fun decodeFromSource(bits: ByteSource): C_2 {
        val buffer = bits.data!!

        buffer.javaClass
        ErrorReporter.checkCondition(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)

        return decodeWithBuffer(bits, buffer)
    }

    abstract fun decodeWithBuffer(bits: ByteSource?, buffer: ByteBuffer): C_2


}
