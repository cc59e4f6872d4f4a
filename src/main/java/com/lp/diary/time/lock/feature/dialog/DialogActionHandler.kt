/*
 * Runs one of many small single-argument actions behind a single Function1, choosing the branch by
 * the integer kind fixed at construction. Each branch casts p1 to the type it expects and returns
 * either Unit or a computed value cast to Ret. The branches cover tinting and resetting dialog
 * views, dismissing dialogs, string checks, tracking stored product prices, logging load errors,
 * and parsing and merging cloud sync records. The cloud branches come in pairs: one turns a JSON
 * string into a list wrapper, and the other merges candidates, using kinds 26 to 28 and the else
 * branch as key and timestamp selectors.
 */
package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.dispatch4.AppUtils
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudHeadInfo
import com.lp.diary.time.lock.data.cloud.CloudLabTag
import com.lp.diary.time.lock.data.cloud.CloudLabTagList
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.CloudTemplate
import com.lp.diary.time.lock.data.cloud.CloudTemplateList
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryMetadataField
import com.lp.diary.time.lock.feature.list.ListStore
import com.lp.diary.time.lock.feature.sync.Candidate
import com.lp.diary.time.lock.feature.sync.CloudIndexParser
import com.lp.diff.common.data.ProductInfo
import per.goweii.layer.dialog.DialogLayer
import app.common2.PrefsStore
import purchase.PurchaseType
import app.util6.ErrorReporter
import sync.segments.Schedulers
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.lifecycle.task.LockUtils
import kotlin.math.abs

/**
 * Shared single-argument callbacks; [kind] selects which one runs.
 */
class DialogActionHandler<Arg, Ret>(@JvmField val kind: Int) : Function1<Arg, Ret> {

    /**
     * Any callback source builds kind 5, which dismisses the Dialog it is given.
     */
    constructor(source: Function0<*>) : this(5)

    /**
     * The casts to Ret are unchecked because of erasure, so a wrong Ret only fails where the
     * caller uses the result, while a wrong Arg fails here with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Arg): Ret {
        // Any kind outside 0 to 28 falls through to the else branch, which expects a
        // CloudTemplate.
        when (kind) {
            // Beyond checking the cast, the layer is not used.
            0 -> { p1 as DialogLayer; return Unit as Ret }
            1 -> { p1 as DialogLayer
                p1.R_4().f().apply {
                    val mAppCompatButton = ((this as ViewGroup).findViewById<View>(R.id.btn_submit) as TextView)
                    val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
                    // If the transition manager's current theme is not a ThemeColors, the safe
                    // cast yields null and the base color of ThemeManager's current theme is used
                    // instead.
                    mAppCompatButton.setTextColor((currentTheme as? ThemeColors)?.baseColor ?: ThemeManager.getCurrentTheme().baseColor)
                }; return Unit as Ret }
            2 -> { p1 as String; return p1.trim() as Ret }
            3 -> { p1 as Boolean; return Unit as Ret }
            // Clears three input fields by id, moves the cursor of the confirm field, then tints
            // the submit button in the same way as kind 1.
            4 -> { p1 as DialogLayer
                p1.R_4().f().apply {
                    ((this as ViewGroup).findViewById<View>(R.id.et_new_password_confirm) as EditText).setText("")
                }
                // The cursor is moved only after the text is cleared, so it lands at position 0.
                p1.R_4().f().apply {
                    val mAppCompatEditText = ((this as ViewGroup).findViewById<View>(R.id.et_new_password_confirm) as EditText)
                    LockUtils.moveCursorToEnd(mAppCompatEditText)
                }
                p1.R_4().f().apply {
                    ((this as ViewGroup).findViewById<View>(R.id.rg_password_type) as EditText).setText("")
                }
                p1.R_4().f().apply {
                    ((this as ViewGroup).findViewById<View>(R.id.et_answer) as EditText).setText("")
                }
                p1.R_4().f().apply {
                    val mAppCompatButton = ((this as ViewGroup).findViewById<View>(R.id.btn_submit) as TextView)
                    val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
                    mAppCompatButton.setTextColor((currentTheme as? ThemeColors)?.baseColor ?: ThemeManager.getCurrentTheme().baseColor)
                }; return Unit as Ret }
            // Kinds 5 and 6 behave the same.
            5 -> { p1 as Dialog; p1.dismiss(); return Unit as Ret }
            6 -> { p1 as Dialog; p1.dismiss(); return Unit as Ret }
            7 -> { p1 as DiaryMetadataField; return p1.id as Ret }
            8 -> { p1 as String; return p1.trim() as Ret }
            // Not trimmed first, so " " gives true and only "" gives false.
            9 -> { p1 as String; return (p1.length > 0) as Ret }
            10 -> { p1 as Long
                val currentTimeMillis = System.currentTimeMillis()
                // Runs only within 2000 ms of now in either direction; with now at 10000, p1 8500
                // gives a difference of 1500 and shows the layer, while p1 7000 gives 3000 and
                // does nothing.
                if (abs(currentTimeMillis - p1) < 2000L) {
                    // Exceptions from showing the layer are swallowed, so this branch returns Unit
                    // either way.
                    try {
                        // Kind 11 is the layer callback and does nothing with the layer it gets.
                        showTrackedLayer(com.dylanc.longan.topActivity, androidx.work.impl.model.f.k(R.string.description_create_new), DialogActionHandler(11))
                    } catch (e: Exception) {
                    }
                }; return Unit as Ret }
            11 -> { p1 as DialogLayer; return Unit as Ret }
            // The layer is only cast; the backup screen is started from the current top activity.
            12 -> { p1 as DialogLayer
                val activity = com.dylanc.longan.topActivity
                activity.startActivity(
                    Intent(activity, BackupActivity::class.java).putExtras(W1_2.x())
                ); return Unit as Ret }
            // Only products whose purchaseType is a PurchaseType are checked; the others are
            // skipped.
            13 -> { p1 as List<ProductInfo>; for (info in p1) {
                    if (info.purchaseType is PurchaseType) {
                        val mutableLiveData = ListStore.store
                        val string = info.identifier
                        val price = info.priceNumber
                        // Creates the PrefsStore singleton on first use, backed by the private
                        // preferences file named packageName plus "_preferences".
                        if (PrefsStore.instance == null) {
                            val context = AppUtils.context
                            val store = PrefsStore(17)
                            PrefsStore.prefs = context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                            PrefsStore.instance = store
                        }
                        PrefsStore.instance!!
                        // A value of -1 means no price has been stored for this identifier yet.
                        val lastPrice = PrefsStore.getLong(-1L, "LAST_PRICE_" + (string))
                        // The new price is written only when it differs from the stored one.
                        if (lastPrice != price) {
                        if (PrefsStore.instance == null) {
                            val context = AppUtils.context
                            val store = PrefsStore(17)
                            PrefsStore.prefs = context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                            PrefsStore.instance = store
                        }
                        PrefsStore.instance!!
                        PrefsStore.putLong(price, "LAST_PRICE_" + (string))
                        // Flag a price drop of more than 10 % against the stored price
                        if (lastPrice != -1L && lastPrice > price * 1.1f) {
                            // With a stored 1200 and a new 1000, 1000 * 1.1 = 1100 is below 1200,
                            // so true is posted; a stored 1050 posts nothing, and a first sighting
                            // never posts.
                            ListStore.store.postValue(true)
                        }
                        }
                    }
                }; return Unit as Ret }
            // Logs the thread name and message, then sends the exception to the error reporter.
            14 -> { p1 as Exception; Log.e("BgView", Thread.currentThread().name + ":" + "WebP图片加载失败: " + p1.message + " localizedMessage:null")
                ErrorReporter.getReporter().uploadError(p1)
                return Unit as Ret }
            // Returns true for any Resources.
            15 -> { p1 as Resources; return true as Ret }
            // The string is ignored and the default scheduler is returned.
            16 -> { p1 as String; return Schedulers.defaultScheduler() as Ret }
            // A null argument becomes the text "<nil>".
            17 -> { p1 as String?; return (p1 ?: "<nil>") as Ret }
            // Gives two lowercase hex digits; 10 gives "0a", and a negative byte such as -1 gives
            // "ff".
            18 -> { p1 as Byte; return String.format("%02x", p1) as Ret }
            19 -> { p1 as CloudSyncInfo; return p1.lastUpdateTime as Ret }
            20 -> { p1 as String
                // Reads the records under "tagLabList" as CloudLabTag objects and takes the
                // minimum version from the same index.
                val indexMap = CloudIndexParser.readIndexRecords(p1, "tagLabList")
                val records = CloudIndexParser.parseRecords(indexMap, "tagLabList", CloudLabTag::class.java, false)
                val mapOfMinVersion = CloudIndexParser.validateMinVersion(indexMap)
                return CloudLabTagList(records, mapOfMinVersion) as Ret }
            // Joins the tag lists of every candidate and passes kinds 26 and 27 as the uuid key
            // and lastUpdateTime selectors to distinctLatestBy.
            21 -> { p1 as List<Candidate>
                val candidates = p1
                val destination = ArrayList<CloudLabTag>()
                for (element in candidates) {
                    destination.addAll((element.value as CloudLabTagList).tagLabList)
                }
                val parseIfSchemaValid = CloudIndexParser.distinctLatestBy(destination, DialogActionHandler(26), DialogActionHandler(27))
                // The merged minVersion is the largest of all candidates, so 3 and 5 give 5; an
                // empty candidate list makes maxOf throw NoSuchElementException.
                return CloudLabTagList(parseIfSchemaValid, candidates.maxOf { (it.value as CloudLabTagList).minVersion }) as Ret }
            22 -> { p1 as String
                // Same parsing as kind 20, but for "itemList" records read as CloudTemplate.
                val indexMap = CloudIndexParser.readIndexRecords(p1, "itemList")
                val records = CloudIndexParser.parseRecords(indexMap, "itemList", CloudTemplate::class.java, false)
                val mapOfMinVersion = CloudIndexParser.validateMinVersion(indexMap)
                return CloudTemplateList(records, mapOfMinVersion) as Ret }
            23 -> { p1 as List<Candidate>
                val candidates = p1
                val destination = ArrayList<CloudTemplate>()
                for (element in candidates) {
                    destination.addAll((element.value as CloudTemplateList).itemList)
                }
                // Kind 28 and the else branch supply the uuid and lastUpdateTime of each template.
                val parseIfSchemaValid = CloudIndexParser.distinctLatestBy(destination, DialogActionHandler(28), DialogActionHandler(29))
                return CloudTemplateList(parseIfSchemaValid, candidates.maxOf { (it.value as CloudTemplateList).minVersion }) as Ret }
            24 -> { p1 as String
                val parsedIndex = CloudIndexParser.parseIndexJson(p1)
                CloudIndexParser.validateMinVersion(parsedIndex)
                for (key in listOf("icon", "content")) {
                    // A missing or non-string icon or content throws IllegalArgumentException
                    // naming the field.
                    require(parsedIndex[key] is String) { "Missing profile field: $key" }
                }
                require(parsedIndex["isSys"] is Boolean)
                // challengeInfo may be absent, but if present it must be a string.
                require(!parsedIndex.containsKey("challengeInfo") || parsedIndex["challengeInfo"] is String)
                with(CloudIndexParser) { parsedIndex["lastUpdateTime"].checkTimestamp() }
                // Moshi builds the CloudHeadInfo from the checked map, and requireNotNull throws
                // if it yields null.
                return requireNotNull(CloudIndexParser.moshi.adapter(CloudHeadInfo::class.java).fromJsonValue(parsedIndex)) as Ret }
            25 -> { p1 as List<Candidate>
                // Takes the head with the latest lastUpdateTime and gives it the highest
                // minVersion among all candidates; heads (100, 2) and (200, 1) give the 200 head
                // with minVersion 2.
                val latestHead = p1.maxBy { (it.value as CloudHeadInfo).lastUpdateTime }.value as CloudHeadInfo
                return latestHead.copy(minVersion = p1.maxOf { (it.value as CloudHeadInfo).minVersion }) as Ret }
            26 -> { p1 as CloudLabTag; return p1.uuid as Ret }
            27 -> { p1 as CloudLabTag; return p1.lastUpdateTime as Ret }
            28 -> { p1 as CloudTemplate; return p1.uuid as Ret }
            else -> { p1 as CloudTemplate; return p1.lastUpdateTime as Ret }
        }
    }
}
