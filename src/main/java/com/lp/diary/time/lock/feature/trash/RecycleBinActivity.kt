/*
 * Builds a list screen. onCreate inflates the layout, checks its required children, wraps them in
 * a DialogBinding, colors them from the current theme and attaches a DiaryAdapter. Two cards get
 * TrashActionHandler click handlers, and loadTrash launches TrashAdapterRefresher to fill the
 * list. binder and adapter are lateinit and set only in onCreate, so anything reading them,
 * getScreenInfo included, needs onCreate to have run first.
 */
package com.lp.diary.time.lock.feature.trash

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.launch.BaseActivity
import android.content.res.Resources
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.f
import app.feature.AppBridge
import app.util5.AppUtils.Companion.setDebouncedClickListener
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import app.bridge2.DiaryDao
import app.diaries.list.DiaryAdapter
import app.ui.insets.ScreenInfo
import feature.trash.TrashActionHandler
import feature.trash.TrashAdapterRefresher
import statusbar.StatusBarHelper
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.common.util.AppContextProvider
import app.tasks.DialogBinding

//垃圾箱
class RecycleBinActivity : BaseActivity() {

    val repository: DiaryDao = AppBridge.getDatabase().diaryDao()

    lateinit var adapter: DiaryAdapter
    lateinit var binder: DialogBinding
    var isProcessing = false

    override fun getScreenInfo(): ScreenInfo {
        val binder = binder
        return ScreenInfo(
            this,
            binder.root,
            binder.root,
            false,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558459, null, false)

        // Same failure as a generated view binding when a required child view is absent
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Every required child is checked here; the two text views and two image views not stored
        // in a val are checked only for presence and are not kept.
        val secondCard = D1_2.n<MaterialCardView>(2131362020, view) ?: missingView(2131362020)
        D1_2.n<AppCompatTextView>(2131362023, view) ?: missingView(2131362023)
        val firstCard = D1_2.n<MaterialCardView>(2131362067, view) ?: missingView(2131362067)
        D1_2.n<AppCompatTextView>(2131362068, view) ?: missingView(2131362068)
        D1_2.n<ImageView>(2131362301, view) ?: missingView(2131362301)
        val recyclerView = D1_2.n<RecyclerView>(2131363328, view) ?: missingView(2131363328)
        D1_2.n<ImageView>(2131363338, view) ?: missingView(2131363338)
        val topBar = D1_2.n<CommonCloseTopBar>(2131363704, view) ?: missingView(2131363704)
        // The root doubles as trashPage, so it is passed twice to DialogBinding; a root of another
        // type would fail this cast.
        val trashPage = view as LinearLayout
        val emptyText = D1_2.n<TextView>(2131363826, view) ?: missingView(2131363826)
        binder = DialogBinding(trashPage, secondCard, firstCard, recyclerView, topBar, trashPage, emptyText, 10)
        setContentView(binder.root)

        StatusBarHelper.setStatusBar(this, binder.trashPage, !ThemeManager.getCurrentTheme().isDarkMode())

        binder.topBar.setup(f.k(2131952330), showSure = false, onBack = { finish() }, textColor = ThemeManager.getCurrentTheme().getSelectedColor(), topBarBackColor = ThemeManager.getCurrentTheme().getInactiveColor())

        // Both colors prefer the transition manager's theme when it is a ThemeColors: the page
        // background uses its textColor and the empty text uses its borderColor.
        binder.trashPage.setBackgroundColor(
            (ThemeTransitionManager.instance.currentTheme as? ThemeColors ?: ThemeManager.getCurrentTheme()).textColor
        )
        binder.emptyText.setTextColor(
            (ThemeTransitionManager.instance.currentTheme as? ThemeColors ?: ThemeManager.getCurrentTheme()).borderColor
        )

        // The resource is formatted with 30; if it is not found, the empty text is left blank
        // instead of crashing.
        val emptyString = try {
            AppContextProvider.context.resources.getString(2131953972, 30)
        } catch (e: Resources.NotFoundException) {
            ""
        }
        binder.emptyText.text = emptyString

        adapter = DiaryAdapter()

        binder.recyclerView.apply {
            // Inside apply, a plain adapter resolves to the RecyclerView's property, so the right
            // side must be qualified to reach the activity's DiaryAdapter.
            layoutManager = LinearLayoutManager(this@RecycleBinActivity)
            adapter = this@RecycleBinActivity.adapter
        }

        this@RecycleBinActivity.adapter.cloudDispatchFunction = CloudDispatchFunction(26)

        // Both cards pass the same 500 argument and the same handler class, and differ only in the
        // handler's second argument, 0 or 1.
        binder.firstCard.setDebouncedClickListener(500, TrashActionHandler(this@RecycleBinActivity, 0))

        binder.secondCard.setDebouncedClickListener(500, TrashActionHandler(this@RecycleBinActivity, 1))

        loadTrash()
    }

    //执行加载
    fun loadTrash() {
        // The coroutine belongs to lifecycleScope, so it is cancelled when the activity is
        // destroyed; each call to loadTrash launches a new refresher.
        this@RecycleBinActivity.lifecycleScope.launch { TrashAdapterRefresher(this@RecycleBinActivity).invoke() }
    }

    override fun applyTheme(
        theme: ThemeColors
    ) {}

    companion object {
        const val INITIAL_ID = 0
    }

}
