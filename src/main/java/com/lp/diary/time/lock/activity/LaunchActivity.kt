/*
 * Drives the app's launch screen. It picks either the system splash screen API or a legacy splash
 * theme, builds the view binding by hand, preloads the theme background, and then sends the user
 * either straight to the home screen or into a five-page onboarding pager. Control runs from
 * onCreate (through the splash exit listener or directly) to checkPrivacyConsent and then to
 * continueLaunch, which either queues a one-time application init task or calls openHome or
 * setupPager. Pager navigation goes through scrollToPage with a fake drag, and animatePage plays
 * each page's entrance animation once, tracked in shownPages. binding must be assigned in onCreate
 * before anything reads it, and viewPager and the page fragments stay null until setupPager runs.
 */
package com.lp.diary.time.lock.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ui.animation.SwitchAnimatorListener
import app.background.CustomHomeBg
import background.cache.BgCacheKeys
import callback.SplashExitListener
import com.bumptech.glide.Glide
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.panel.background.BitmapBg
import app.common.util.AppContextProvider
import app.common.util.ColorResolver
import app.diary.util2.DiaryUtils
import app.ui.insets.ScreenInfo
import app.ui.insets.ScreenInfoProvider
import app.util7.AppUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.launch.FakeDragAnimatorListener
import app.launch.LaunchActivityAction
import app.launch.LaunchDialogHandler
import app.launch.LaunchBinding
import app.launch.LaunchPageChangeCallback
import app.launch.SplashHelper
import app.launch.AppInitTask
import app.launch.SplashStartCoroutine
import app.onboarding.EmojiPickerFragment
import app.onboarding.OnboardingFragment
import app.onboarding.OnboardingPagerAdapter
import app.onboarding.RecyclerAnimationRunnable
import app.onboarding.TextInputFragment
import app.onboarding.ThemeStyleFragment
import app.onboarding.WelcomeFragment
import app.common2.PrefsStore
import app.util6.ErrorReporter
import R.SingleTargetRunnable
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

/**
 * Implements ScreenInfoProvider by forwarding status bar and padding work to ColorResolver, using
 * the root ConstraintLayout as both layout arguments of its ScreenInfo.
 */
class LaunchActivity : AppCompatActivity(), ScreenInfoProvider {
    
    /**
     * Assigned in onCreate just before setContentView. getScreenInfo, setupPager and onCreate's
     * splash code all read it, so none of them may run before that assignment.
     */
    lateinit var binding: LaunchBinding
    /**
     * Guard that lets checkPrivacyConsent do its work only once, even though it can be reached
     * from the legacy path, from the exit-listener failure path, or from other callers holding
     * this activity.
     */
    @Volatile
    var privacyDialogShown = false
    /**
     * Loaded from the "hadShowLaunch" preference in onCreate. When true, continueLaunch skips
     * onboarding and opens home.
     */
    var hadShowLaunch = false
    var agreementDialog: AlertDialog? = null
    /**
     * Holds the SplashScreen, which stays null on legacy-theme devices or when install fails, and
     * the splash ImageView, which is set only when the legacy theme is not used.
     */
    val splashHelper = SplashHelper()
    /**
     * The coroutine runs in its own CoroutineScope with a SupervisorJob, not in a lifecycle scope,
     * so the cancel in onDestroy is the only thing here that stops it.
     */
    private var splashJob: Job? = null
    
    // Android 12/12L 及 Umidigi 设备使用闪屏主题，不走 SplashScreen 初始化
    val useLegacyTheme = Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32 ||
        Build.MANUFACTURER.equals("Umidigi", ignoreCase = true) ||
        Build.BRAND.equals("Umidigi", ignoreCase = true)

    /**
     * Null until setupPager runs, and scrollToPage returns early while it is null.
     */
    var viewPager: ViewPager2? = null

    /**
     * The five pages are created in setupPager, and their list order gives pager positions 0 to 4,
     * which match the branches of animatePage. Before setup, the safe calls in animatePage make
     * each branch do nothing.
     */
    var introPage: WelcomeFragment? = null
    var chartPage: TextInputFragment? = null
    var reportPage: OnboardingFragment? = null
    var goalPage: EmojiPickerFragment? = null
    var cardPage: ThemeStyleFragment? = null
    /** 已展示过进场动画的页面，防止重复触发 */
    val shownPages = mutableSetOf<Int>()

    /**
     * Several launch paths can end here, and the isFinishing check keeps a second call from
     * starting HomeActivity twice.
     */
    fun openHome() {
        if (isFinishing) return

        val intent = Intent(this, HomeActivity::class.java)
        val needOpenData = this.intent.action == "com.lp.diary.time.lock.action.BACKUP_DIARY" ||
            (this.intent.action == Intent.ACTION_VIEW &&
            this.intent.data?.scheme in listOf("content", "file"))
        intent.putExtra("extra_open_data_management", needOpenData)
        AppUtils.copyViewIntent(this.intent, intent)
        startActivity(intent)
        // Turning off the transition makes the swap from splash to home instant, and finish
        // removes this activity from the back stack.
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * When the lock can already be shown, the try block wraps only the bypass check and
     * setupPager. Any Exception from building onboarding falls back to openHome, so a broken pager
     * still reaches home. An exception from AppContextProvider.prepare is not caught here.
     */
    fun continueLaunch() {
        if (!isFinishing) {
            // 条件不满足时先执行初始化任务，完成后再继续
            if (!LockTimeApplication.shouldShowLock()) {
                startInitTask()
            } else {
                AppContextProvider.prepare()
                try {
                    if (hadShowLaunch || ErrorReporter.getInstance()
                            .shouldBypassInit()
                    ) {
                        openHome()
                    } else {
                        setupPager()
                    }
                } catch (e: Exception) {
                    openHome()
                }
            }
        }
    }

    /** 仅执行一次：需要时弹出隐私对话框，未弹出则直接继续启动流程 */
    fun checkPrivacyConsent() {
        // The flag is set before the dialog is requested, so a second caller returns at once even
        // while the dialog is still open.
        if (privacyDialogShown) return
        privacyDialogShown = true
        // A false result means no dialog was shown, so the launch continues here at once. When a
        // dialog is shown, continuing is left to the actions handed to it.
        if (!ErrorReporter.getInstance().privacyShowDialogIfNeed(
                this,
                ColorResolver.getString(R.color.lock_agreed_app_privacy),
                LaunchActivityAction(this, 1),
                LaunchActivityAction(this, 2),
                LaunchDialogHandler(this, 0)
        )) {
            continueLaunch()
        }
    }

    /**
     * Throws if called before onCreate assigns binding. The cast assumes the root view is the
     * ConstraintLayout inflated in onCreate.
     */
    override fun getScreenInfo(): ScreenInfo {
        val root = binding.rootLayout as ConstraintLayout
        return ScreenInfo(this, root, root, true, true, true)
    }

    companion object {
        const val NONE = 0
    }

    /**
     * 使用 ViewPager2 fake drag 切换到指定页。
     */
    fun scrollToPage(position: Int) {
        // Returns without effect when the pager does not exist yet or is already on the target
        // page.
        val pager = viewPager ?: return
        val currentPos = pager.currentItem
        if (currentPos == position) return

        // 进入拖拽模式
        pager.beginFakeDrag()

        // The offset is negative for forward moves. For example, with a pager width of 1080 px,
        // going from page 1 to page 3 gives (3 - 1) * -1080 = -2160 px, and going back from 3 to 1
        // gives +2160 px.
        val distance = (position - currentPos) * -pager.width.toFloat()
        // The animator only produces a fraction from 0 to 1 over 550 ms, slowing toward the end.
        // The update listener turns that fraction into drag steps against distance.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 550
        animator.interpolator = DecelerateInterpolator(2.0f)

        // A mutable float box handed to the update listener, so a value can carry over between
        // animation frames.
        val lastOffset = Ref.FloatRef()
        animator.addUpdateListener(
            FakeDragAnimatorListener(lastOffset, distance, pager)
        )

        animator.addListener(SwitchAnimatorListener(9, pager))
        animator.start()
    }

    /**
     * Shows the guide layout, makes sure a theme is available, builds the five pages, configures
     * the pager, and then posts a follow-up runnable.
     */
    fun setupPager() {
        (binding.guideLayout as ConstraintLayout).visibility = View.VISIBLE
        
        // 提前初始化主题
        val themeManager = ThemeTransitionManager
        // The live data is seeded only when no theme is set yet, so a theme that is already
        // current is never overwritten here.
        if (themeManager.currentTheme == null) {
            themeManager.themeLiveData.setValue(ThemeManager.getCurrentTheme())
        }

        // 1. 创建 Fragment 实例
        introPage = WelcomeFragment().apply { binding = LaunchActivityAction(this@LaunchActivity, 3) }
        chartPage = TextInputFragment().apply { binding = LaunchActivityAction(this@LaunchActivity, 4) }
        reportPage = OnboardingFragment().apply {
            binding = LaunchActivityAction(this@LaunchActivity, 5)
        }
        goalPage = EmojiPickerFragment().apply { binding = LaunchActivityAction(this@LaunchActivity, 6) }
        cardPage =
            ThemeStyleFragment().apply { binding = LaunchActivityAction(this@LaunchActivity, 7) }

        // 2. 设置 Adapter 到 ViewPager2
        val fragments = listOf(introPage!!, chartPage!!, reportPage!!, goalPage!!, cardPage!!)
        // The adapter takes the list in this order, so reordering the list changes which
        // animatePage branch fires for each page.
        val adapter = OnboardingPagerAdapter(this, fragments)

        // With user input disabled, pages change only through code such as scrollToPage.
        viewPager = (binding.viewPager as ViewPager2).apply {
            this.adapter = adapter

            // 禁止用户手动滑动
            isUserInputEnabled = false

            // 只缓存相邻页
            offscreenPageLimit = 1

            // 不裁剪子 View
            clipChildren = false
            clipToPadding = false
            // 同时关闭内部 RecyclerView 的裁剪
            val pagerRecyclerView = getChildAt(0) as? RecyclerView
            // getChildAt(0) is the pager's internal RecyclerView. The safe cast means that if the
            // child is something else, the clipping and overscroll settings are skipped silently.
            pagerRecyclerView?.let {
                it.clipChildren = false
                it.clipToPadding = false
                it.overScrollMode = android.view.View.OVER_SCROLL_NEVER
            }

            // 3. 注册页面切换监听
            registerOnPageChangeCallback(LaunchPageChangeCallback(this@LaunchActivity))
        }
        // Posting defers the runnable to a later main-thread message, after setupPager has
        // returned and the pager has been attached.
        viewPager?.post(SingleTargetRunnable(7, this))
    }

    /**
     * 页面进场动画，每页只执行一次。
     */
    fun animatePage(page: Int) {
        // The page is marked as shown before its view is checked, so a call made while the page's
        // view is still null uses up that page's single animation.
        if (page in shownPages) return
        shownPages.add(page)
        // The shared duration and stagger are used by pages 1 and 2. Pages 0, 3 and 4 use their
        // own literal timings.
        val duration = 280L
        val stagger = 60L
        // The delay grows inside each forEach, which staggers the views. On page 1, the five views
        // start at 0, 60, 120, 180 and 240 ms.
        var delay = 0L
        when (page) {
            // The three texts start at 0, 80 and 160 ms and run for 300 ms each, with a slight
            // overshoot as they rise 20 px into place.
            0 -> introPage?.view?.let { v ->
                val views = listOf<View>(
                    v.findViewById(R.id.guide_title),
                    v.findViewById(R.id.guide_subtitle),
                    v.findViewById(R.id.guide_content)
                )
                views.forEach { view ->
                    view.alpha = 0f
                    view.translationY = 20f
                    view.animate().alpha(1f).translationY(0f)
                        .setDuration(300L).setStartDelay(delay)
                        .setInterpolator(OvershootInterpolator(1.2f)).start()
                    delay += 80L
                }
            }
            1 -> chartPage?.view?.let { v ->
                val views = listOf<View>(
                    v.findViewById(R.id.title),
                    v.findViewById(R.id.subtitle),
                    v.findViewById(R.id.input_container),
                    v.findViewById(R.id.input_label),
                    v.findViewById(R.id.btn_continue)
                )
                views.forEach { view ->
                    view.alpha = 0f
                    view.translationY = 20f
                    view.animate().alpha(1f).translationY(0f)
                        .setDuration(duration).setStartDelay(delay)
                        .setInterpolator(OvershootInterpolator(1.2f)).start()
                    delay += stagger
                }
                // 启动持续浮动动画
                chartPage?.startFloatAnimation(v.findViewById(R.id.float_particle_1), 30f, -40f, 20000L)
                chartPage?.startFloatAnimation(v.findViewById(R.id.float_particle_2), -30f, 30f, 25000L)
                chartPage?.startFloatAnimation(v.findViewById(R.id.float_particle_3), 20f, -20f, 18000L)
            }
            // The title starts at 0 ms and the subtitle at 60 ms. The list animation is posted to
            // the RecyclerView so it runs after the list is laid out. The button uses a fixed 300
            // ms delay that does not depend on the stagger.
            2 -> reportPage?.view?.let { v ->
                // 标题 + 摘要
                val textViews = listOf<View>(
                    v.findViewById(R.id.tvTitle),
                    v.findViewById(R.id.tvSubtitle)
                )
                textViews.forEach { view ->
                    view.alpha = 0f
                    view.translationY = 20f
                    view.animate().alpha(1f).translationY(0f)
                        .setDuration(duration).setStartDelay(delay)
                        .setInterpolator(OvershootInterpolator(1.2f)).start()
                    delay += stagger
                }
                // 功能列表入场动画
                val rv = v.findViewById<RecyclerView>(R.id.rvPlanOptions)
                rv.post(RecyclerAnimationRunnable(rv, 0))
                // 按钮
                val btn = v.findViewById<View>(R.id.btnStart)
                btn.alpha = 0f
                btn.translationY = 15f
                btn.animate().alpha(1f).translationY(0f)
                    .setDuration(duration).setStartDelay(300L).start()
                // 浮动粒子
                reportPage?.startFloatingAnimation(v.findViewById(R.id.float_particle_1), 25f, -35f, 22000L)
                reportPage?.startFloatingAnimation(v.findViewById(R.id.float_particle_2), -20f, 25f, 18000L)
            }
            // The titles start at 0 and 60 ms. Each mood view waits index * 50 + 150 ms, so index
            // 0 starts at 150 ms and index 3 at 300 ms. The button follows at 350 ms.
            3 -> goalPage?.view?.let { v ->
                // 主标题 + 副标题
                val titleViews = listOf<View>(
                    v.findViewById(R.id.title),
                    v.findViewById(R.id.subtitle)
                )
                titleViews.forEach { view ->
                    view.alpha = 0f
                    view.translationY = 20f
                    view.animate().alpha(1f).translationY(0f)
                        .setDuration(280L).setStartDelay(delay)
                        .setInterpolator(OvershootInterpolator(1.2f)).start()
                    delay += 60L
                }
                // 心情选项
                goalPage?.moodViews?.forEachIndexed { index, mv ->
                    mv.alpha = 0f
                    mv.translationY = 15f
                    mv.animate().alpha(1f).translationY(0f)
                        .setDuration(250L).setStartDelay(index * 50L + 150L)
                        .setInterpolator(OvershootInterpolator(1.0f)).start()
                }
                // 按钮
                val btn = v.findViewById<View>(R.id.btn_continue)
                btn.alpha = 0f
                btn.translationY = 15f
                btn.animate().alpha(1f).translationY(0f)
                    .setDuration(280L).setStartDelay(350L).start()
                // 浮动粒子
                goalPage?.startFloatAnimation(v.findViewById(R.id.float_particle_1), 20f, -30f, 20000L)
                goalPage?.startFloatAnimation(v.findViewById(R.id.float_particle_2), -25f, 20f, 24000L)
                goalPage?.startFloatAnimation(v.findViewById(R.id.float_particle_3), 15f, -15f, 16000L)
            }
            // The title, the two cards taken from fragment fields, and the button start at 0, 80,
            // 160 and 240 ms and run for 350 ms each.
            4 -> cardPage?.let { fragment ->
                fragment.view?.let { v ->
                    // 标题、卡片和按钮
                    val infoViews = listOf<View>(
                        v.findViewById(R.id.title),
                        fragment.standardCard,
                        fragment.axisCard,
                        v.findViewById(R.id.btn_continue)
                    )
                    infoViews.forEach { view ->
                        view.alpha = 0f
                        view.translationY = 20f
                        view.animate().alpha(1f).translationY(0f)
                            .setDuration(350L).setStartDelay(delay)
                            .setInterpolator(OvershootInterpolator(1.0f)).start()
                        delay += 80L
                    }
                    // 浮动粒子
                    fragment.startFloatAnimation(v.findViewById(R.id.float_particle_1), 25f, -35f, 22000L)
                    fragment.startFloatAnimation(v.findViewById(R.id.float_particle_2), -20f, 25f, 18000L)
                }
            }
        }
    }

    /**
     * The steps run in this order: choose the splash mode, inflate and bind, apply padding,
     * preload the background, load preferences, and then start the splash exit path or the legacy
     * consent check.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 在 inflate 之前选中闪屏主题（必须 setTheme 在 setContentView 之前）
        if (useLegacyTheme) {
            // The legacy branch never calls installSplashScreen, so splashHelper.splashScreen
            // stays null for these devices.
            setTheme(R.style.Theme_LockTime_Splash)
        } else {
            // Exceptions and Errors are caught separately, so even a system-level Error leaves
            // splashScreen null and startup carries on without the splash API.
            try {
                // 得到SplashScreen实例
                val splashScreen = installSplashScreen()
                splashHelper.splashScreen = splashScreen
                Log.i(
                    "splash",
                    Thread.currentThread().name + ":SplashScreen 初始化成功"
                )
            } catch (e: Exception) {
                // 记录日志并禁用该设备的 SplashScreen
                Log.e(
                    "splash",
                    Thread.currentThread().name + ":" + "SplashScreen 初始化失败: " + e.message +
                        " | 设备: " + Build.MANUFACTURER + " " + Build.MODEL +
                        " localizedMessage:" + e.localizedMessage
                )
                splashHelper.splashScreen = null
            } catch (e: Error) {
                // 捕获系统级别的错误
                Log.e(
                    "splash",
                    Thread.currentThread().name + ":" + "SplashScreen 初始化系统错误: " + e.message +
                        " | 设备: " + Build.MANUFACTURER + " " + Build.MODEL
                            + " localizedMessage:" + null
                )
                // 禁用该设备的 SplashScreen
                splashHelper.splashScreen = null
            }
        }

        // The layout is inflated with no parent and bound by hand, which is why each required view
        // is looked up and checked below.
        val viewRoot = LayoutInflater.from(this).inflate(R.layout.activity_launch, null, false)
        val rootLayout = viewRoot as ConstraintLayout
        // missingId always holds the last ID looked up, so the exception names the first view that
        // is missing. For example, if guide_container is found but iv_splash is not, the message
        // names iv_splash and the pager lookup is skipped.
        var missingId = R.id.guide_container
        val guideLayout: ConstraintLayout? = D1_2.n(missingId, viewRoot)
        var splashImage: ImageView? = null
        var pager: ViewPager2? = null
        if (guideLayout != null) {
            missingId = R.id.iv_splash
            splashImage = D1_2.n(missingId, viewRoot)
            if (splashImage != null) {
                missingId = R.id.view_pager
                pager = D1_2.n(missingId, viewRoot)
            }
        }
        if (guideLayout == null || splashImage == null || pager == null) {
            throw NullPointerException(
                "Missing required view with ID: " + viewRoot.resources.getResourceName(missingId)
            )
        }

        // binding is assigned before setContentView and before the padding call, which may call
        // back into getScreenInfo.
        binding = LaunchBinding(rootLayout, rootLayout, guideLayout, splashImage, pager)
        setContentView(rootLayout)

        // 设置内容区域的安全 padding
        setPaddingForContentSafe(null)

        // 预加载背景图片，异常时不阻断启动
        try {
            DiaryUtils.logWarning("BgView", "preloadBg!!")
            // A preload happens only when no custom home background exists and the current theme's
            // panel is a BitmapBg with a non-empty path. Any exception from this block is only
            // logged, so startup goes on.
            if (!CustomHomeBg.hasCustomHomeBg()) {
                val themeItem = ThemeManager.getCurrentTheme().backgroundPanel
                if (themeItem is BitmapBg) {
                    val bgPath = themeItem.path
                    if (!bgPath.isNullOrEmpty()) {
                        // Glide includes the signature in its cache key, so a later load reuses
                        // this preloaded entry only if it passes the same signature for the same
                        // path.
                        Glide.with(this)
                            .load(bgPath)
                            .signature(BgCacheKeys.generateBgCacheKey(bgPath))
                            .preload()
                        DiaryUtils.logWarning("BgView", "已预加载背景图片：bgPath:$bgPath")
                    } else {
                        DiaryUtils.logWarning("BgView", "无需预加载背景图片：bgPath为空")
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(
                "BgView",
                Thread.currentThread().name + ":" + "预加载过程异常：" + e.message
                        + " localizedMessage:" + null
            )
        }

        // 初始化 PrefsStore 单例
        if (PrefsStore.instance == null) {
            // The singleton is created lazily. prefs is assigned before instance, and its file
            // name is the package name plus "_preferences", for example
            // com.lp.diary.time.lock_preferences.
            val context = AppContextProvider.getAppContext()
            val store = PrefsStore(17)
            PrefsStore.prefs = context.applicationContext
                .getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
        // This is read before either consent path below can reach continueLaunch, which depends on
        // it.
        hadShowLaunch = PrefsStore.getInstance()
            .getBoolean("hadShowLaunch", false)

        val ivSplash = binding.splashImage as ImageView

        if (!useLegacyTheme) {
            // The splash ImageView is handed to the helper only when the splash API path is taken.
            // In the legacy branch it is hidden instead.
            splashHelper.splashView = ivSplash
            Log.i(
                "splash",
                Thread.currentThread().name + ":splashHelper.customizeSplashScreenExit"
            )

            val onExit = LaunchActivityAction(this, 0)
            // 设置 SplashScreen 退出动画，仅在初始化成功后设置此监听器
            try {
                // splashScreen is null when install failed; then no exit listener is set and no consent check
                // happens here.
                val splashScreen = splashHelper.splashScreen
                if (splashScreen != null) {
                    splashScreen.setOnExitAnimationListener(
                        SplashExitListener(splashHelper, 1, onExit)
                    )
                }
            } catch (e: Exception) {
                // If setting the exit listener throws, the consent check runs here directly, so
                // the launch does not depend on the splash exit callback.
                Log.i(
                    "splash",
                    Thread.currentThread().name + ":" + "splashHelper.setOnExitAnimationListener"
                            + " e:" + e.toString()
                )
                // 设置失败时直接检查隐私同意
                checkPrivacyConsent()
            }
            // 启动闪屏协程
            splashJob = CoroutineScope(SupervisorJob()).launch(Dispatchers.Main) {
                // Runs on the main dispatcher. Because its scope is not tied to this activity, it
                // can outlive the activity unless onDestroy cancels it.
                SplashStartCoroutine(this@LaunchActivity).awaitMinimumSplash()
            }
        } else {
            // 旧版设备：隐藏 ImageView 并检查隐私同意
            ivSplash.visibility = View.INVISIBLE
            // Legacy devices have no splash exit listener, so this call is the only place here
            // that starts the consent and launch chain for them.
            checkPrivacyConsent()
        }
    }

    /**
     * When the lock can already be shown, the completion handler is called at once with true.
     * Otherwise every caller's handler is queued, and only the first caller starts the task.
     */
    fun startInitTask() {
        val doneHandler = LaunchDialogHandler(this, 1)
        val application = LockTimeApplication.instance!!
        if (LockTimeApplication.shouldShowLock()) {
            doneHandler.invoke(true)
            return
        }
        // 登记回调，仅第一次调用时启动初始化任务
        synchronized(application.pendingCallbacks) {
            application.pendingCallbacks.add(doneHandler)
            if (!application.initStarted.compareAndSet(false, true)) {
                return
            }
        }
        val task = AppInitTask(application)
        if (ColorResolver.taskHandler == null && ColorResolver.taskHandler == null) {
            // The background thread is created lazily and kept in ColorResolver.taskHandler, so
            // later init requests reuse the same thread instead of starting new ones.
            val thread = HandlerThread("taskThread")
            thread.start()
            ColorResolver.taskHandler = Handler(thread.looper)
        }
        // The init task runs off the main thread. Its callbacks are the handlers queued in
        // pendingCallbacks above.
        ColorResolver.taskHandler?.post(task)
    }

    override fun onDestroy() {
        // Cancels the splash coroutine before the activity is torn down, so it does not keep
        // running for a destroyed activity.
        splashJob?.cancel()
        splashJob = null
        super.onDestroy()
    }

    /**
     * Delegated to ColorResolver, with this activity's ScreenInfo passed in by the caller.
     */
    override fun refreshStatusBarColor(activity: AppCompatActivity, screenInfo: ScreenInfo) {
        ColorResolver.refreshStatusBarColor(activity, screenInfo)
    }

    override fun setPaddingForContent(screenInfo: ScreenInfo, callback: ((Int, Int) -> Unit)?) {
        ColorResolver.setPaddingForContent(this, screenInfo, callback)
    }

    /**
     * Called in onCreate right after setContentView. ColorResolver receives this activity, and may
     * read its root layout through getScreenInfo.
     */
    override fun setPaddingForContentSafe(callback: ((Int, Int) -> Unit)?) {
        ColorResolver.setPaddingForContentSafe(this, callback)
    }
}
