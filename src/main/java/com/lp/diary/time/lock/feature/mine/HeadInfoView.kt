/*
 * Shows a profile card with a round avatar and a signature line, and opens a dialog for changing
 * them. getViewBinding inflates the layout and checks that five required children exist.
 * initBinding then does four things: it wires the edit area, avatar and signature to
 * showEditDialog, draws the first preset icon with the current headText, starts a Room LiveData
 * query on the HeadInfo table whose results go to ActionDispatcher, and observes theme changes.
 * The headIcon and headText fields are read when the dialog opens. Every observer uses the
 * unwrapped activity as lifecycle owner, so the context must unwrap to an AppCompatActivity.
 */
package com.lp.diary.time.lock.feature.mine

import android.content.Context
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.room.RoomSQLiteQuery
import androidx.viewbinding.ViewBindings
import app.callbacks2.Closeables
import app.data.query.DaoQueryCallable
import app.databinding.HeadInfoViewBinding
import app.feature.AppBridge
import app.callbacks.ActionDispatcher
import app.callbacks.CallbackDispatcher
import app.mine.HeadIconData
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.showLayerWithListener
import app.util5.AppUtils.Companion.addLayerHideCallback
import app.util5.AppUtils.Companion.setDebouncedClickListener
import com.bumptech.glide.Glide
import com.google.android.gms.internal.measurement.HeadIconPresets
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import per.goweii.layer.dialog.DialogLayer
import ui.base.BindingConstraintLayout

/**
 * 自定义视图：显示用户头像和签名信息的个人信息卡片
 * 
 * 功能：
 * - 显示用户头像（通过 Glide 加载）
 * - 显示用户签名/个性签名
 * - 点击头像、签名或编辑区域打开编辑弹窗
 * - 监听数据库中的头像和签名变化
 * - 观察主题变化
 */
class HeadInfoView(context: Context, attrs: AttributeSet)
    : BindingConstraintLayout<HeadInfoViewBinding>(context, attrs, null) {

    // ==================== 可配置属性 ====================
    
    var headIcon: HeadIconData? = null  // 头像数据
    /**
     * Starts empty. initBinding passes it to showHeadInfo before any database row arrives, and
     * showEditDialog puts it into the dialog's input field.
     */
    var headText: String = ""           // 个性签名

    /**
     * 创建 ViewBinding 实例，缺少必需的子视图时抛出异常
     */
    override fun getViewBinding(): HeadInfoViewBinding {
        // The layout is inflated without attaching and then added by hand. The binding root is
        // therefore the inflated ConstraintLayout itself, sitting as a child of this view.
        val view = LayoutInflater.from(context).inflate(2131558582, this, false)
        addView(view)
        // id is set to each child's ID just before that child is looked up. When a lookup returns
        // null, the exception below names that first missing child, and the lookups after it are
        // never tried.
        var id = 2131362186
        val editLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362186)
        if (editLayout != null) {
            id = 2131362240
            val headTextView = ViewBindings.findChildViewById<TextView>(view, 2131362240)
            if (headTextView != null) {
                id = 2131362423
                val imageView = ViewBindings.findChildViewById<ImageView>(view, 2131362423)
                if (imageView != null) {
                    id = 2131362625
                    val headIconView = ViewBindings.findChildViewById<ImageView>(view, 2131362625)
                    if (headIconView != null) {
                        id = 2131362715
                        val cardView = ViewBindings.findChildViewById<MaterialCardView>(view, 2131362715)
                        if (cardView != null) {
                            // This is reached only when all five lookups succeed. The root cast
                            // throws ClassCastException if the layout's top element is not a
                            // ConstraintLayout.
                            return HeadInfoViewBinding(
                                view as ConstraintLayout, editLayout, headTextView,
                                imageView, headIconView, cardView
                            )
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing ID into its resource name for the message. It throws
        // Resources.NotFoundException if the ID has no resource.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    // ==================== 绑定逻辑 ====================

    /**
     * 设置头像和签名的数据绑定
     * 
     * 流程：
     * 1. 注册点击事件
     * 2. 用默认头像列表的第一个头像和当前的 headText 显示
     * 3. 监听数据库中头像/签名的变化
     * 4. 观察主题切换
     */
    override fun initBinding() {
        // All later steps go through mViewBinding safe calls, so a null binding skips the
        // listeners and text without error. The unchecked AppCompatActivity casts used for
        // showHeadInfo and setup throw if the context unwraps to anything else.
        super.initBinding()
        
        // 设置编辑区域点击事件
        mViewBinding?.editLayout?.setDebouncedClickListener(500L) { showEditDialog() }
        // 设置头像点击事件
        mViewBinding?.headIconView?.setDebouncedClickListener(500L) { showEditDialog() }
        // 设置签名点击事件
        mViewBinding?.headTextView?.setDebouncedClickListener(500L) { showEditDialog() }

        // 获取默认头像（列表第一个）
        val defaultHeadIcon = HeadIconPresets.getDefaultList().first()
        // 使用当前签名
        val defaultHeadText = headText

        // 显示初始头像和签名
        showHeadInfo(defaultHeadIcon, defaultHeadText, Closeables.unwrapActivity(context) as AppCompatActivity)
        
        // 设置数据库监听，自动更新头像和签名
        setup(Closeables.unwrapActivity(context) as AppCompatActivity)

        // 观察主题变化，更新 UI
        Closeables.unwrapActivity(context)?.let {
           // The observer runs on every theme emission, including the current value that LiveData
           // delivers when observation starts. Each run sets the same three debounced listeners
           // again, and each of them opens the edit dialog.
           ThemeTransitionManager.getInstance().themeLiveData.observe(it as AppCompatActivity) {
                mViewBinding?.editLayout?.setDebouncedClickListener(500L) {
                    showEditDialog()
                }
                mViewBinding?.headIconView?.setDebouncedClickListener(500L) {
                    showEditDialog()
                }
                mViewBinding?.headTextView?.setDebouncedClickListener(500L) {
                    showEditDialog()
                }
            }
        }
    }

    // ==================== 数据监听 ====================

    /**
     * 设置数据库监听，自动更新头像和签名
     * 
     * 监听 HeadInfo 表的变化，同时更新 headIcon 和 headText 属性供外部访问
     */
    private fun setup(activity: AppCompatActivity) {

        // Room's invalidation tracker reruns the query whenever the HeadInfo table changes.
        // Observing with the activity stops the updates when its lifecycle ends.
        LockTimeApplication.getInstance().apply {
            // 按更新时间倒序查询头像和签名数据
            val dao = AppBridge.getDatabase().challengeDao()
            // The acquire call declares zero arguments because the SQL has no bind parameters.
            // Rows arrive ordered by lastUpdateTime, newest first.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM HeadInfo ORDER BY lastUpdateTime DESC", 0)
            // With inTransaction set to false, createLiveData runs DaoQueryCallable without
            // wrapping it in a transaction. It emits each fresh result to the observer below.
            dao.db.invalidationTracker
                .createLiveData(arrayOf("HeadInfo"), false, DaoQueryCallable(dao, query, 1))
                .observe(activity) {
                    
                    // The latest values are cached so showEditDialog starts from them. Until the
                    // first emission, headIcon stays null and headText keeps its initial value.
                    // The rows are newest first: the first one's icon and text are shown.
                    ActionDispatcher(this@HeadInfoView, 8, activity).invoke(it)
                }

        }

    }

    /**
     * 显示头像和签名
     * 
     * @param headIcon 头像数据
     * @param headText 签名文本
     * @param activity Activity 引用（用于 Glide 加载）
     */
    fun showHeadInfo(headIcon: HeadIconData, headText: String?, activity: AppCompatActivity) {
        // 使用 Glide 加载头像
        mViewBinding?.headIconView?.let {
            // Glide.with ties the load to the activity's lifecycle and rejects an activity that is
            // already destroyed. circleCrop crops the image to a circle before it is set into
            // headIconView.
            Glide.with(activity)
                .load(headIcon.imagePath)
                .circleCrop() // 设置为圆形图片
                .into(it)
        }

        // 设置签名文本
        mViewBinding?.headTextView?.apply {
            // 当前已有文字或新签名不为空时才更新
            if (!text.isNullOrEmpty() || !headText.isNullOrEmpty()) {
                // Example: with an empty view and a null or empty headText, nothing is set and the
                // view stays blank. Once the view shows text, even a null headText is written and
                // clears it.
                text = headText
            }
        }
    }

    // ==================== 弹窗功能 ====================

    /**
     * 显示编辑头像和签名的弹窗
     * 
     * 未设置头像时以默认头像列表的第一个作为初始选中项
     */
    fun showEditDialog() {
        // This value is both the dialog's starting selection and the baseline that onConfirm
        // compares against. With no cached headIcon, the first preset is used.
        val headIconData = headIcon ?: HeadIconPresets.getDefaultList().first()

        // If the context does not unwrap to an activity, no dialog is shown.
        Closeables.unwrapActivity(context)?.let { activity ->
            val content = headText
            // 确认选择后的回调：头像有变化时保存
            val onConfirm: (HeadIconData) -> Unit = { selected ->
                if (selected.imagePath != headIconData.imagePath) {
                    // The icon is saved only when the selected imagePath differs from the starting
                    // one. Picking the same image saves nothing.
                    AppBridge.getDatabase().challengeDao().saveHeadIcon(selected)
                }
            }
            // 弹窗中当前选中的头像
            var selectedIcon = headIconData
            // 弹窗中输入的签名
            var inputText: String? = null

            DialogLayer(activity).apply {
                // 设置弹窗内容布局
                c0(R.layout.dialog_head_info)
                // 居中显示
                P_3().h = 17
                // 禁止点击外部关闭
                P_3().e = false
                f().a = true

                // 注册确认按钮点击回调
                showLayerWithListener(R.id.btnPositive) { layer, _ ->
                    onConfirm(selectedIcon)
                    // The typed signature is stored with the icon (CallbackDispatcher 19).
                    CallbackDispatcher(19, headIconData).invoke(selectedIcon to this@apply.g.find<EditText>(R.id.edtMain)?.text?.toString())
                    // The dialog is dismissed only after onConfirm and the dispatcher have both
                    // run with the chosen icon and the text read from edtMain.
                    layer.dismiss()
                }

                // The close button dismisses without calling onConfirm, so nothing is saved on
                // this path.
                showLayerWithListener(R.id.ivClose) { layer, _ ->
                    layer.dismiss()
                }

                // 弹窗隐藏时记录输入的签名并收起软键盘
                addLayerHideCallback {
                    // If edtMain is not found, inputText falls back to the signature the dialog
                    // opened with.
                    val editText = this@apply.g.find<EditText>(R.id.edtMain)
                    inputText = editText?.text?.toString() ?: content
                    val inputMethodManager =
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides the soft keyboard for edtMain's window. A flags value of 0 adds no
                    // extra conditions.
                    inputMethodManager.hideSoftInputFromWindow(editText?.windowToken, 0)
                }

            }.also {
                it.O()
                // The input starts from the signature shown.
                it.g.find<EditText>(R.id.edtMain)?.setText(content)
            }
        }
    }
}
