/*
 * Receives the background chosen in a picker and forwards it to AppUtils.refreshBackground. The
 * editor, background view, image and text views, input toolbar, shadow layout and create flag
 * given at construction are passed along unchanged. The mode fixed at construction only decides
 * what a null choice does.
 */
package app.diary.sync

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.common.AppUtils
import com.lihang.ShadowLayout
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.BgView
import com.lp.diary.time.lock.feature.toolbar.InputToolBar

/** 背景选择器回调。
 */
class BgSelectListener(
    private val a: AppCompatActivity,
    private val hteContent: RichTextEditorView,
    private val bgView: BgView,
    private val ivFirstImg: ImageView,
    private val ivSecondImg: ImageView?,
    private val ivThirdImg: ImageView?,
    private val tvFourth: TextView?,
    private val ivFourthImg: ImageView?,
    private val inputBar: InputToolBar?,
    private val shadowLayout: ShadowLayout?,
    private val isCreate: Boolean,
    private val mode: Int
) : (BackgroundItem?) -> Unit {
    override fun invoke(arg: BackgroundItem?) {
        // Example: with mode 0 a null item returns without touching any view; with mode 1, or any
        // value other than 0, the same null item fails below.
        when (mode) {
            // mode 0 ignores a missing background; other modes require one
            0 -> {
                if (arg != null) {
                    AppUtils.refreshBackground(a, arg, hteContent, bgView, ivFirstImg, ivSecondImg, ivThirdImg, tvFourth, ivFourthImg, inputBar, shadowLayout, isCreate)
                }
            }
            else -> {
                // A null item throws NullPointerException here, before any view is refreshed.
                val bgItem = arg!!
                AppUtils.refreshBackground(a, bgItem, hteContent, bgView, ivFirstImg, ivSecondImg, ivThirdImg, tvFourth, ivFourthImg, inputBar, shadowLayout, isCreate)
            }
        }
    }
}
