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
import app.callbacks.BoundActionDispatcher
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

// d_2.parseRecipientInfos, moved verbatim (stays in pending): a copy of Bouncy
// Castle's CMSEnvelopedHelper.buildRecipientInformationStore (recipient infos of a CMS enveloped
// message). Nothing in the tree calls it.
private object d_2LibraryCopies {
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
}
