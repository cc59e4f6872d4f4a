/*
 * Turns callback objects into actions, choosing the branch of invoke from the integer kind fixed
 * at construction, so one class covers unrelated lambdas. Kinds 1 to 3 work as a chain: kind 1
 * scans a tag's text with DiaryContentParser.ATTR_REGEX, keeps matches through a kind 2 instance
 * and maps them through a kind 3 instance. Kinds 4 to 6 and 19 to 25 read fields from a Diary or
 * NotebookRecord. Most other kinds are click handlers that may mark a red dot read and then open a
 * screen from com.dylanc.longan.topActivity. The companion's handleNavigation maps a NavAction to
 * a screen, a share chooser or a mail intent.
 */
package app.lock.callbacks

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import app.diary.content.DiaryContentParser
import app.notebook.NotebookRecord
import reddot.RedDotHelper
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.channel.china.ChinaChannelHandle
import com.lp.common.core.reddot.RedDotKey
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.about.AboutActivity
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleActivity
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.setting.CommonSettingActivity
import com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import layout.PreferenceFactory
import java.util.Locale
import java.util.NoSuchElementException

/**
 * kind picks the branch of invoke; a kind with no branch of its own, such as 29, falls into the
 * final else branch.
 */
class NavigationActionHandler(val kind: Int) : (Any?) -> Any? {

    /**
     * The activity argument is not stored; this instance always has kind 29, which loads the photo
     * wall theme style.
     */
    constructor(activity: PhotoWallActivity) : this(29)

    companion object {
        /** Opens the screen behind a "mine" tab entry, marking its red dot read first. */
        @JvmStatic
        fun handleNavigation(view: Any?, action: NavAction) {
            // The cast throws if view is null or not a View, because the context is taken from it.
            val context = (view as View).context
            val screen: Class<*> = when (action) {
                // Each also block marks that entry's red dot read as soon as the branch is chosen,
                // before startActivity runs at the end.
                NavAction.THEME_DIARY -> ThemeDesignActivity::class.java.also { RedDotHelper.markRead(RedDotKey.MINE_THEME_DESIGN) }
                NavAction.TIMELINE_STYLE -> TimeLineDesignActivity::class.java.also { RedDotHelper.markRead(RedDotKey.MINE_TIMELINE_STYLE) }
                NavAction.DIARY_PAGE_STYLE -> DiaryPageStyleActivity::class.java.also { RedDotHelper.markRead(RedDotKey.MINE_DIARY_PAGE_STYLE) }
                NavAction.COMMON_SETTING -> CommonSettingActivity::class.java.also { RedDotHelper.markRead(RedDotKey.MINE_COMMON_SETTING) }
                NavAction.APP_CONTACT -> com.lp.channel.china.rec.RecAppActivity::class.java
                NavAction.THEME_RECOMMEND -> {
                    // Recommends the app: shares its store page.
                    val share = Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.packageName)
                    // createChooser gets a null title, so the system's default chooser title is
                    // used.
                    context.startActivity(Intent.createChooser(share, null))
                    // Returning here skips the startActivity for screen at the end of the method.
                    return
                }
                NavAction.PROFILE_HELP, NavAction.CONTACT_US -> {
                    // Help and contact go to the user's mail app, with the app's package as subject.
                    val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, context.packageName)
                    // Without an app that handles mailto:, startActivity would throw
                    // ActivityNotFoundException; here the tap does nothing instead.
                    if (mail.resolveActivity(context.packageManager) != null) context.startActivity(mail)
                    return
                }
            }
            // Reached only by the branches that yield a class, which all start the screen as a
            // plain explicit intent with no extras.
            context.startActivity(Intent(context, screen))
        }
    }

    /**
     * Each branch casts its argument, so passing the wrong type for the kind throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? = when (kind) {
        // Ignores the Boolean it is given and returns Unit; a null or non-Boolean argument still
        // throws at the cast.
        0 -> {
            o as Boolean
            Unit
        }
        // Returns a lazy Sequence, so the filter and map run only when the caller iterates, and
        // any exception from kind 3 appears then.
        1 -> {
            val tag = o as MatchResult
            val s = tag.value
            DiaryContentParser.ATTR_REGEX.findAll(s)
                .filter(NavigationActionHandler(2) as (MatchResult) -> Boolean)
                .map(NavigationActionHandler(3) as (MatchResult) -> String)
        }
        // Group 1 is lowercased with Locale.ROOT so the match does not depend on the device
        // locale; for example "SRC" becomes "src" and passes, while "href" fails.
        2 -> {
            val match = o as MatchResult
            val set = setOf("src", "poster")
            // 提取第2个，即属性名称， src, poster
            val s = match.groupValues[1].lowercase(Locale.ROOT)
            set.contains(s)
        }
        // Returns the value of the first of groups 2, 3 and 4 that took part in the match; if
        // group 2 is absent and group 3 matched, group 3's text is returned.
        3 -> {
            val match = o as MatchResult
            var sourceGroup: MatchGroup? = null
            for (index in 2..4) {
                val group = match.groups.get(index)
                if (group != null) {
                    sourceGroup = group
                    break
                }
            }
            // Throws when none of groups 2 to 4 matched.
            if (sourceGroup == null) {
                throw NoSuchElementException("No element of the collection was transformed to a non-null value.")
            } else {
                sourceGroup.value
            }
        }

        // Selector for a Diary's last update time.
        4 -> {
            (o as Diary).lastUpdateTime
        }

        // Selector for a Diary's status.
        5 -> {
            (o as Diary).status
        }
        // Selector for a Diary's id.
        6 -> {
            (o as Diary).id
        }
        // Kinds 7 to 18 and 27 use their argument only as a type check; the screen is opened from
        // topActivity, not from the clicked view.
        7 -> {
            (o as FrameLayout).let {
                // The red dot is marked read before navigation starts.
                RedDotHelper.markRead(RedDotKey.MINE_THEME_DESIGN)
                val emptyArray = emptyArray<Pair<String, Any?>>()
                // The result of W1_2.x over an empty pair array is passed as the extras, so the
                // screen gets no extras.
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = ThemeDesignActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }
        // Same as kind 7, for the timeline style screen and its red dot.
        8 -> {
            (o as FrameLayout).let {
                RedDotHelper.markRead(RedDotKey.MINE_TIMELINE_STYLE)
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = TimeLineDesignActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }
        // Same as kind 7, for the diary page style screen and its red dot.
        9 -> {
            (o as FrameLayout).let {
                RedDotHelper.markRead(RedDotKey.MINE_DIARY_PAGE_STYLE)
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = DiaryPageStyleActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }

        // Same as kind 7, for the common settings screen and its red dot.
        10 -> {
            (o as FrameLayout).let {
                RedDotHelper.markRead(RedDotKey.MINE_COMMON_SETTING)
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = CommonSettingActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }

        // Opens the about screen; no red dot is marked.
        11 -> {
            (o as FrameLayout).let {
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = AboutActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }

        // Marks the notebook manager red dot read, then opens the notebook screen.
        12 -> {
            (o as FrameLayout).let {
                RedDotHelper.markRead(RedDotKey.MINE_NOTEBOOK_MANAGER)
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = NotebookActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }
        // Opens the tag manager screen without marking a red dot.
        13 -> {
            (o as FrameLayout).let {
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = TagLabMangerActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }
        // Opens the mood manager screen without marking a red dot.
        14 -> {
            (o as FrameLayout).let {
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = MoodManageActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }
        // Opens the backup screen without marking a red dot.
        15 -> {
            (o as FrameLayout).let {
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = BackupActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }
        // Opens the recycle bin screen without marking a red dot.
        16 -> {
            (o as FrameLayout).let {
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = RecycleBinActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }

        // Opens the lock manager screen without marking a red dot.
        17 -> {
            (o as FrameLayout).let {
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = LockManagerActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }

        }
        // Takes a MaterialCardView rather than a FrameLayout and opens PerActivity; kind 27 does
        // the same.
        18 -> {
            (o as MaterialCardView).let {
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = PerActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }

        }
        // Predicate that is true only for a NotebookRecord whose status is exactly 3.
        19 -> {
            (o as NotebookRecord).status == 3
        }

        // Selector for a NotebookRecord's last update time.
        20 -> {
            (o as NotebookRecord).lastUpdateTime
        }
        // Selector for a NotebookRecord's status.
        21 -> {
            (o as NotebookRecord).status
        }
        // Selector for a NotebookRecord's name.
        22 -> {
            (o as NotebookRecord).name
        }
        // Selector for a NotebookRecord's bg value.
        23 -> {
            (o as NotebookRecord).bg
        }
        // Selector for a NotebookRecord's sort number.
        24 -> {
            (o as NotebookRecord).sortNum
        }
        // Yields null when the record has no settings.
        25 -> {
            (o as NotebookRecord).settings?.properties
        }
        // Always throws IllegalStateException.
        26 -> {
            error("tag 26: unreached, see NavigationActionHandlerUnreached.kt")
        }

        27 -> {
            // 点击事件
            (o as MaterialCardView).let {
                val emptyArray = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*emptyArray)
                PreferenceFactory.navigate(
                    activity = com.dylanc.longan.topActivity,
                    activityClass = PerActivity::class.java,
                    extras = bundle,
                    intentExpression = "Intent(this, T::class.java).putExtras(bundle)"
                )
            }
        }
        // The nullable cast lets null through to logPaymentInitialized.
        28 -> {
            ChinaChannelHandle.logPaymentInitialized(o as Boolean?)
        }

        else -> {
            // Throws unless given Resources; the Resources object is not used after the check.
            o as Resources
            PhotoWallActivity.loadThemeStyle()
        }
    }
}
