/*
 * Runs the screen for creating or editing a custom mood. onCreate inflates the layout, wraps its
 * views in a PageStateBinding, reads the launch extras and fills the icon grid, the colour strip
 * and the score selector. The chosen icon, colour and score are kept in fields. The adapters'
 * click callbacks and the score listener update those fields, and each icon or colour change
 * redraws the preview through loadPreviewIcon. onSaveInstanceState writes these fields and the
 * original values to a Bundle under keys that onCreate reads back. In edit mode
 * loadMoodForEditTask is launched unless an earlier instance already loaded the data, and the top
 * bar's confirm action passes the fields to saveMoodTask through saveMood.
 */
package com.lp.diary.time.lock.feature.mood

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.f
import app.launch.BaseActivity
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.tencent.mm.opensdk.modelbiz.a_2
import app.mood2.ColorAdapter
import app.mood2.ColorItem
import app.mood2.IconAdapter
import app.mood2.IconItem
import app.mood2.loadMoodForEditTask
import app.mood2.saveMoodTask
import app.callback2.PageLifecycleListener
import kotlinx.coroutines.Dispatchers
import app.databinding.PageStateBinding
import app.notebook.filter.TextWatcherAdapter
import app.ui.insets.ScreenInfo
import kotlinx.coroutines.launch
import mood.loader.MoodLoaderManager
import app.mood.MoodBitmapRenderer
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

/**
 * 自定义心情创建页面
 *
 * 用户可通过此页面创建自定义心情标签，
 * 选择心情评分、自定义图标和颜色
 */
class CustomMoodCreateActivity : BaseActivity() {

    /**
     * Built in onCreate before any other member uses it, so each method that reads binder must run
     * after onCreate has assigned it.
     */
    lateinit var binder: PageStateBinding

    /** 图标适配器 */
    internal lateinit var iconAdapter: IconAdapter

    /** 颜色适配器 */
    internal lateinit var colorAdapter: ColorAdapter

    /** 已选中的图标 */
    internal var selectedIcon: IconItem? = null

    /** 已选中的颜色 */
    internal var selectedColor: ColorItem? = null

    /** 心情评分 */
    var moodScore: Float = 0f

    /** 是否从标签管理页面进入 */
    var isFromManage: Boolean = false

    /** 是否为编辑模式 */
    var isEditMode: Boolean = false

    /** 编辑的心情UUID */
    var moodUuid: String? = null

    /** UUID是否有效 */
    var isUuidValid: Boolean = false

    /** 是否为草稿模式 */
    var isDraftMode: Boolean = false

    /** 编辑数据是否已加载 */
    var isEditDataLoaded: Boolean = false

    /** 原始显示名称 */
    var originalDisplayName: String? = null

    /** 原始图标文件名 */
    var originalIcon: String? = null

    /** 原始颜色 */
    var originalColor: String? = null

    override fun applyTheme(theme: ThemeColors) {
        // 不处理主题切换
    }

    /**
     * Uses the transition manager's theme when it is a ThemeColors and falls back to ThemeManager
     * otherwise. The status bar is marked light-background whenever that theme is not dark.
     */
    override fun getScreenInfo(): ScreenInfo {
        val currentTheme = ThemeTransitionManager.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()
        val isLightMode = !currentTheme.isDarkMode

        val statusBarBox: LinearLayout = binder.rootLayout
        return ScreenInfo(
            activity = this,
            rootView = statusBarBox,
            contentPanel = statusBarBox,
            notNeedStatusBarPadding = false,
            notNeedNavigationBarPadding = false,
            isLightBgStatusBar = isLightMode
        )
    }

    /**
     * The order of steps matters: views are bound first, then the extras and saved originals are
     * read, then the adapters get their defaults. After that, saved or draft input overrides the
     * defaults, the preview is drawn, and the edit-mode load may start last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent, and this view becomes the content view itself.
        val view = LayoutInflater.from(this).inflate(2131558436, null, false)

        // 查找必需的子 View，缺失时抛出异常
        fun findRequiredView(id: Int): View {
            // findRequiredView turns a missing child into a NullPointerException that names the
            // resource, so a layout mismatch fails at once instead of later at the cast.
            val found: View? = D1_2.n(id, view)
            return found ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id)
            )
        }

        val previewCard = findRequiredView(2131362135) as MaterialCardView
        val nameCard = findRequiredView(2131362136) as MaterialCardView
        val inputView = findRequiredView(2131362452) as EditText
        val ivPreviewFace = findRequiredView(2131362772) as ImageView
        val ivPreviewIcon = findRequiredView(2131362773) as ImageView
        val scoreLayout = findRequiredView(2131363071) as LinearLayout
        val moodScoreSelector = findRequiredView(2131363072) as MoodScoreSelector
        // The inflated root is the LinearLayout, and it is passed to PageStateBinding twice: once
        // as the binding root and once as rootLayout.
        val rootLayout = view as LinearLayout
        val rvColors = findRequiredView(2131363378) as RecyclerView
        val rvIcons = findRequiredView(2131363379) as RecyclerView
        val topBar = findRequiredView(2131363704) as CommonCloseTopBar
        val countText = findRequiredView(2131363840) as TextView
        val scoreTitle = findRequiredView(2131363844) as TextView
        val iconTitle = findRequiredView(2131363873) as TextView
        val colorTitle = findRequiredView(2131363910) as TextView

        // Must be assigned before setContentView and before any binder access below.
        binder = PageStateBinding(
            rootLayout, previewCard, nameCard, inputView, ivPreviewFace,
            ivPreviewIcon, scoreLayout, moodScoreSelector, rootLayout, rvColors, rvIcons,
            topBar, countText, scoreTitle, iconTitle, colorTitle
        )
        setContentView(rootLayout)

        // 获取传入参数
        isFromManage = intent.getBooleanExtra("extra_from_manage", false)
        isDraftMode = intent.getBooleanExtra("extra_draft_mode", false)
        moodUuid = intent.getStringExtra("extra_mood_uuid")
        // Edit mode depends only on a non-empty uuid extra. It does not check whether
        // MoodLoaderManager knows that uuid.
        isEditMode = !moodUuid.isNullOrEmpty()

        // 检查UUID是否有效
        isUuidValid = moodUuid?.let { MoodLoaderManager.containsMood(it) } ?: false

        // UUID有效时隐藏评分布局
        if (isUuidValid) {
            // The score row is hidden only when the loader already contains this uuid. The score
            // still starts at 0 and can still be restored from the Bundle.
            binder.scoreLayout.visibility = View.GONE
        }

        // 从 Bundle 恢复原始数据
        savedInstanceState?.let {
            // These originals are the comparison base for the change flags in saveMood. Restoring
            // them here keeps those flags correct after recreation.
            originalDisplayName = it.getString("original_display_name")
            originalIcon = it.getString("original_icon")
            originalColor = it.getString("original_color")
        }

        a_2.s(
            Thread.currentThread().name, ":",
            "onCreate: isFromManage = $isFromManage, isEditMode = $isEditMode, uuid = $moodUuid",
            "CustomMoodCreateActivity"
        )

        // Background and top bar take ThemeManager's theme directly, while the cards and texts
        // below use the transition-aware theme.
        val currentTheme = ThemeManager.getCurrentTheme()

        // 页面背景色
        binder.rootLayout.setBackgroundColor(currentTheme.textColor)

        // 顶部栏
        binder.topBar.bindData(
            f.k(if (isEditMode) 2131952520 else 2131951989),
            true,
            object : PageLifecycleListener {
                // The top bar's back action goes through the normal back handling.
                override fun onStop() { onBackPressed() }
                // The sure button saves the mood (saveMoodTask: VIP check, 80-mood cap, insert or update).
                override fun onStart() { saveMood() }
            },
            textColor = currentTheme.subtitleColor,
            topBarBackColor = currentTheme.pressedColor,
            backIconColor = currentTheme.frameColor
        )

        val theme = ThemeTransitionManager.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()

        // 卡片背景色
        binder.nameCard.setCardBackgroundColor(theme.dayTextColor)
        binder.previewCard.setCardBackgroundColor(theme.dayTextColor)

        // 输入框文字颜色
        (binder.inputView as EditText).setTextColor(theme.subtitleColor)
        (binder.inputView as EditText).setHintTextColor(theme.outlineColor)

        // 文字颜色
        binder.countText.setTextColor(theme.outlineColor)
        binder.colorTitle.setTextColor(theme.subtitleColor)
        binder.scoreTitle.setTextColor(theme.subtitleColor)
        binder.iconTitle.setTextColor(theme.subtitleColor)

        // 初始化图标列表（line_core_mood_1 ~ line_core_mood_30，共30个图标）
        val icons = (1..30).map { IconItem("line_core_mood_$it", it) }
        // Each icon tap replaces selectedIcon and redraws the preview with the current colour.
        iconAdapter = IconAdapter(icons) { icon ->
            selectedIcon = icon
            loadPreviewIcon()
        }
        // Four columns, so the 30 icons fill 8 rows, and the last row holds 2.
        binder.rvIcons.layoutManager = GridLayoutManager(this, 4)
        binder.rvIcons.adapter = iconAdapter
        
        // 默认选中第一个图标
        if (icons.isNotEmpty()) {
            // This default holds unless a valid saved icon is restored below.
            selectedIcon = icons[0]
            iconAdapter.selectIcon(icons[0].fileName)
        }

        // 初始化颜色列表（11种颜色）
        val colorList = listOf(
            "#FFD1F0", // 1. 浅粉色 (RGB: 255,209,240)
            "#E7DDF4", // 2. 淡紫色 (RGB: 231,221,244)
            "#FFCBA4", // 3. 橙色 (RGB: 255,203,164)
            "#FFE5CC", // 4. 橘黄色 (RGB: 255,229,204)
            "#FFF8C6", // 5. 淡黄色 (RGB: 255,248,198)
            "#D4F4C8", // 6. 浅绿色 (RGB: 212,244,200)
            "#BCEBD8", // 7. 中绿色 (RGB: 188,235,216)
            "#CDE1FD", // 8. 浅蓝色 (RGB: 205,225,253)
            "#E4D9FF", // 9. 紫色 (RGB: 228,217,255)
            "#D8D8D8", // 10. 灰色 (RGB: 216,216,216)
            "#FFB2B2"  // 11. 粉红色 (RGB: 255,178,178)
        ).map { ColorItem(it) }
        // The first colour becomes the default selection only in this field, and the colour
        // adapter is not told about it here.
        if (colorList.isNotEmpty()) {
            selectedColor = colorList[0]
        }
        colorAdapter = ColorAdapter(colorList) { color ->
            selectedColor = color
            loadPreviewIcon()
        }
        binder.rvColors.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binder.rvColors.adapter = colorAdapter

        // 初始化UI状态
        moodScore = 0f
        // The selector works in integers while moodScore is a Float, and the listener copies each
        // new value across.
        binder.moodScoreSelector.score = 0
        // 设置评分监听
        binder.moodScoreSelector.setOnActualValueChangeListener { score ->
            moodScore = score.toFloat()
        }

        // 初始化输入框监听
        (binder.inputView as EditText).addTextChangedListener(TextWatcherAdapter(5, this))

        // ==================== 从 Bundle 恢复状态 ====================
        isEditDataLoaded = savedInstanceState?.getBoolean("edit_data_loaded") ?: false

        // 新建模式，或编辑数据已加载
        if (savedInstanceState != null && (!isEditMode || isEditDataLoaded)) {
            // 恢复文本输入
            val restoredText = savedInstanceState.getString("mood_name") ?: ""
            (binder.inputView as EditText).setText(restoredText)
            (binder.inputView as EditText).setSelection((binder.inputView as EditText).text?.length ?: 0)

            // 恢复评分
            moodScore = savedInstanceState.getFloat("mood_score", 0f)
            // Maps a stored score in -1.5..1.5 to the selector's -100..100. For example, 0.75
            // gives (2.25 / 3) * 200 - 100 = 50, and 0 gives 0.
            val scoreValue = ((moodScore + 1.5f) / 3.0f * 200 - 100).toInt()
            binder.moodScoreSelector.score = scoreValue

            // 恢复图标选择
            val restoredIcon = savedInstanceState.getString("mood_icon")
            if (restoredIcon != null) {
                // 从图标文件名解析索引（如 "line_core_mood_5" -> 5）
                val iconIndex = restoredIcon.replace("line_core_mood_", "").toIntOrNull()
                // For example, "line_core_mood_12" yields 12. Non-numeric names or indices outside
                // 1..30 leave the default first icon in place.
                if (iconIndex != null && iconIndex in 1..30) {
                    selectedIcon = IconItem(restoredIcon, iconIndex)
                    iconAdapter.selectIcon(restoredIcon)
                }
            }

            // 恢复颜色选择
            val restoredColor = savedInstanceState.getString("mood_color")
            if (restoredColor != null) {
                // 旧颜色 #FCDBDB 映射到 #E7DDF4
                val mappedColor = if (restoredColor.equals("#FCDBDB", ignoreCase = true)) {
                    "#E7DDF4"
                } else {
                    restoredColor
                }
                // The adapter resolves the hex string to its own index. selectedColor is then
                // taken from the adapter's list, not from the saved string.
                colorAdapter.selectColor(mappedColor)
                // When the saved colour is not in the list, selectedColor becomes null.
                // loadPreviewIcon and saveMood both return early until the user taps a colour.
                selectedColor = if (colorAdapter.selectedIndex >= 0 &&
                    colorAdapter.selectedIndex < colorAdapter.colors.size) {
                    colorAdapter.colors[colorAdapter.selectedIndex]
                } else {
                    null
                }
            }
        }
        // 草稿模式首次进入
        else if (savedInstanceState == null && isDraftMode) {
            // 草稿模式：从Intent获取心情名称
            val presetName = intent.getStringExtra("extra_mood_name") ?: ""
            (binder.inputView as EditText).setText(presetName)
            (binder.inputView as EditText).setSelection((binder.inputView as EditText).text?.length ?: 0)
        }
        // 编辑模式且数据未加载：不恢复任何输入框文本，等待异步加载数据

        // 加载预览图标
        loadPreviewIcon()

        // ==================== 编辑模式：异步加载数据 ====================
        if (isEditMode && !isEditDataLoaded && moodUuid != null) {
            // 启动异步加载数据
            lifecycleScope.launch { loadMoodForEditTask(this@CustomMoodCreateActivity, moodUuid!!) }
        }

    }

    /**
     * Saves what the screen shows through saveMoodTask, off the main thread. A field counts as
     * changed when it differs from the value loaded for editing (null when creating).
     */
    fun saveMood() {
        // The title is trimmed and may be empty, and no length check is made here.
        val title = (binder.inputView as EditText).text?.toString()?.trim() ?: ""
        // Saving does nothing without an icon and a colour.
        val icon = selectedIcon?.fileName ?: return
        val color = selectedColor?.hexColor ?: return
        // Runs on the IO dispatcher, so saveMoodTask starts off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            // In create mode the originals are null, so all three flags are true. The colour is
            // compared ignoring case, so "#ffd1f0" against "#FFD1F0" is not counted as a change.
            saveMoodTask(
                this@CustomMoodCreateActivity, title, moodScore, icon, color,
                title != originalDisplayName, icon != originalIcon, !color.equals(originalColor, ignoreCase = true)
            )
        }
    }

    /**
     * 加载预览图标
     */
    fun loadPreviewIcon() {
        // Both an icon and a colour are needed, so nothing is drawn until each has been chosen.
        val icon = selectedIcon ?: return
        val color = selectedColor ?: return
        // The face is drawn first, tinted with the selected colour, and the bold line icon is then
        // set on the ImageView above it.
        try {
            // 先加载面部背景
            MoodBitmapRenderer.bindFace(
                binder.ivPreviewFace,
                Color.parseColor(color.hexColor),
                "file:///android_asset/mood/line/line_mood_fill_face.png"
            )
            
            // 加载线粗体图标，使用本地assets
            val inputStream = assets.open("mood/line/bold/${icon.fileName}.png")
            // The asset path is built from the icon's fileName, so a name without a matching file
            // under mood/line/bold throws and ends in the catch below.
            val drawable = Drawable.createFromStream(inputStream, null)
            inputStream.close()
            binder.ivPreviewIcon.setImageDrawable(drawable)
        } catch (e: Exception) {
            // A failed load is only logged, and the preview keeps whatever it showed before.
            val content = "加载预览图标失败: ${icon.fileName}, ${e.message}"
            Log.e(
                "CustomMoodCreateActivity",
                "${Thread.currentThread().name}:$content localizedMessage:null"
            )
        }
    }

    /**
     * 保存数据到 Bundle（用于屏幕旋转等场景）
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 保存当前输入状态和选择
        outState.putString("mood_name", (binder.inputView as EditText).text?.toString() ?: "")
        // The score is saved in its float form and mapped back to the selector's range in
        // onCreate.
        outState.putFloat("mood_score", moodScore)
        // A null icon or colour is saved as a missing key, and onCreate then keeps its defaults.
        outState.putString("mood_icon", selectedIcon?.fileName)
        outState.putString("mood_color", selectedColor?.hexColor)
        // Keeps a recreated edit screen from launching the async load again. The restored fields
        // are shown instead.
        outState.putBoolean("edit_data_loaded", isEditDataLoaded)

        // 保存原始值
        outState.putString("original_display_name", originalDisplayName)
        // Without the originals, a recreated edit screen would treat every field as changed.
        outState.putString("original_icon", originalIcon)
        outState.putString("original_color", originalColor)

        // Called after the custom keys are written.
        super.onSaveInstanceState(outState)
    }
}
