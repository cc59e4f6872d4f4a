/*
 * Base activity that wraps each screen's content in a three-layer FrameLayout so that a theme
 * change can be animated over it. onCreate builds the layers, registers the activity with
 * ThemeTransitionManager and seeds the theme from ThemeManager when none is set. Every
 * setContentView overload then places content inside the middle decor layer instead of replacing
 * the root. Two full-screen image views, hidden by default, sit behind and in front of that layer
 * to hold snapshots during a transition. onResume registers the activity again and reapplies the
 * current theme.
 */
package app.theme.transition

import android.animation.Animator
import android.os.Bundle
import android.os.PersistableBundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.theme.ThemeColors
import app.theme.ThemeManager
import com.dolatkia.animatedThemeManager.SimpleImageView

abstract class ThemeTransitionActivity : AppCompatActivity() {

    companion object{
        /**
         * Generated once per process and shared by every instance, so ThemeTransitionManager can
         * recognise the decor layer by id while walking up a view's parents.
         */
        val decorViewId = View.generateViewId()
    }

    lateinit var rootLayout: FrameLayout
    lateinit var frontFakeThemeImageView: SimpleImageView
    lateinit var behindFakeThemeImageView: SimpleImageView

    var revealAnimator: Animator? = null
    lateinit var decorView: FrameLayout

    /**
     * Runs the same setup as the single-argument onCreate, for the variant that receives
     * persistable state.
     */
    public final override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        ThemeTransitionManager.let {
            if (it.themeLiveData.value == null) {
                it.themeLiveData.value = ThemeManager.currentTheme
            }
            it.activity = this
        }

        createLayout()
        // Calls the superclass directly, because this class's own overloads would place rootLayout
        // inside its own decorView.
        super.setContentView(rootLayout)
    }

   
    /**
     * Inflates with decorView as parent only to resolve layout params, then passes the view to the
     * overload below. decorView is lateinit, so this works only after onCreate has built the
     * layout.
     */
    public final override fun setContentView(layoutResID: Int) {
        val inflater = LayoutInflater.from(this)
        setContentView(inflater.inflate(layoutResID, decorView, false))
    }

    public open override fun setContentView(view: View?) {
        // Clears earlier content, so repeated calls replace the view instead of stacking views.
        decorView.removeAllViews()
        decorView.addView(view)
    }

    public final override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        decorView.removeAllViews()
        decorView.addView(view, params)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeTransitionManager.let {
            if (it.themeLiveData.value == null) {
                it.themeLiveData.value = ThemeManager.currentTheme
            }
            it.activity = this
        }

        createLayout()
        super.setContentView(rootLayout)
    }



    fun createLayout() {
        // Child order sets drawing order: the behind image first, then the content, then the front
        // image on top.
        rootLayout = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )


            behindFakeThemeImageView = createFakeThemeImageView()
            addView(behindFakeThemeImageView)


            decorView = createDecorView()
            addView(decorView)

            frontFakeThemeImageView = createFakeThemeImageView()
            addView(frontFakeThemeImageView)
        }
    }

    private fun createFakeThemeImageView(): SimpleImageView {
        return SimpleImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    private fun createDecorView(): FrameLayout {
        return FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id=decorViewId
        }
    }

    /**
     * Subclasses recolor their views here. It is called on resume and by ThemeTransitionManager
     * just before the reveal starts.
     */
    open fun applyTheme(theme: ThemeColors) {}

    override fun onResume() {
        super.onResume()
        // Resuming makes this activity the manager's target again, so transitions act on whichever
        // activity is in front.
        ThemeTransitionManager.let {
            it.activity = this
            it.currentTheme?.let { it1 ->
                applyTheme(it1)
            }
        }
    }

}
