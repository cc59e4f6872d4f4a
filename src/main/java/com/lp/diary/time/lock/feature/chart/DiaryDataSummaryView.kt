/*
 * Summary card of the chart tab. It inflates the summary layout into itself and exposes the child
 * views as a DiaryDataSummaryBinding, which ChartFragment fills and colours. initBinding
 * subscribes to theme changes for the lifetime of the hosting activity. updateHintAnimation
 * decides from stored flags whether the hint row shows; while it does, one infinite ValueAnimator
 * moves the adjust icon up and down. Detach cancels that animator, attach restarts it, and each
 * update call replaces it.
 */
package com.lp.diary.time.lock.feature.chart

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import ui.animator.SwitchAnimatorUpdateListener
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import app.settings.AppSettingsUtils
import databinding.DiaryDataSummaryBinding
import app.callbacks2.Closeables
import app.backup.ObserverWrapper
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion as ViewUtils
import ui.base.BindingConstraintLayout

class DiaryDataSummaryView(
    context: Context,
    attrs: AttributeSet
) : BindingConstraintLayout<DiaryDataSummaryBinding>(context, attrs, null) {

    /**
     * The running hint animation, or null when the hint is closed. It is held so it can be
     * cancelled on detach or on the next update, and restarted on attach.
     */
    private var hintAnimator: ValueAnimator? = null

    /**
     * Inflates with this view as parent but attachToRoot false, so the root gets layout params
     * from this ConstraintLayout, and then adds it explicitly. A missing child throws
     * NullPointerException with the ID's resource name.
     */
    override fun getViewBinding(): DiaryDataSummaryBinding {
        val rootView: View = LayoutInflater.from(this.context)
            .inflate(R.layout.diary_data_summary, this, false)
        this.addView(rootView)
        val totalDiariesCountView = D1_2.n(
            R.id.totalDiariesCount,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.totalDiariesCount)
                )
            )
        val totalDaysCountView = D1_2.n(
            R.id.totalDaysCount,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.totalDaysCount)
                )
            )
        val mediaNumView = D1_2.n(
            R.id.mediaNum,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.mediaNum)
                )
            )
        val continuousWritingRecordView = D1_2.n(
            R.id.continuousWritingRecord,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.continuousWritingRecord)
                )
            )
        val totalCharactersCountView = D1_2.n(
            R.id.totalCharactersCount,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.totalCharactersCount)
                )
            )
        val totalWritingTimeView = D1_2.n(
            R.id.totalWritingTime,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.totalWritingTime)
                )
            )
        val totalDiariesCountDescView = D1_2.n(
            R.id.totalDiariesCountDesc,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.totalDiariesCountDesc)
                )
            )
        val totalDaysCountDescView = D1_2.n(
            R.id.totalDaysCountDesc,
            rootView
        ) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.totalDaysCountDesc)
                )
            )
        val autoRecordView = D1_2.n(
            R.id.autoRecordView,
            rootView
        ) as ConstraintLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.autoRecordView)
                )
            )
        val autoRecordDescView = D1_2.n(
            R.id.autoRecordDescView,
            rootView
        ) as MaterialCardView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.autoRecordDescView)
                )
            )
        val autoRecordAdjustView = D1_2.n(
            R.id.autoRecordAdjustView,
            rootView
        ) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(R.id.autoRecordAdjustView)
                )
            )
        // The argument order must follow the DiaryDataSummaryBinding constructor.
        return DiaryDataSummaryBinding(
            rootView as ConstraintLayout,
            totalDiariesCountView,
            totalDaysCountView,
            mediaNumView,
            continuousWritingRecordView,
            totalCharactersCountView,
            totalWritingTimeView,
            totalDiariesCountDescView,
            totalDaysCountDescView,
            autoRecordView,
            autoRecordDescView,
            autoRecordAdjustView
        )
    }

    /**
     * Runs super first, then observes the theme LiveData with the activity as owner, so the
     * observer lives as long as the activity rather than this view. If no activity is found from
     * the context, no observer is added. A found activity that is not an AppCompatActivity makes
     * the cast throw.
     */
    override fun initBinding() {
        super.initBinding()

        // 监听主题变化，实现动态颜色切换
        val activity = Closeables.findActivity(this.context)

        if (activity != null) {
            val themeLiveData = ThemeTransitionManager.instance.themeLiveData
            val owner = activity as AppCompatActivity
            val listener = SummaryClickListener(this, 0)
            themeLiveData.observe(
                owner,
                ObserverWrapper(16, listener)
            )
        }
    }

    /**
     * Rebuilds the hint state from scratch. ChartFragment calls this on every refresh, so the
     * previous animator is cancelled and dropped first to keep only one infinite animation
     * running.
     */
    fun updateHintAnimation() {
        hintAnimator?.cancel()
        hintAnimator = null
        // The hint counts as closed once the summary was opened from this card (the flag the
        // card's click stores).
        val hintClosed = AppSettingsUtils.hadclickenter_byreview_screen ||
            app.common2.PrefsStore.prefs?.getBoolean("HAD_CLICK_SUMMARY_ENTER_BY_REVIEW_SCREEN", false) == true
        // Either flag closes the hint. If prefs is null, the stored-flag check is false and the
        // AppSettingsUtils value alone decides.
        if (hintClosed) {
            mViewBinding?.let {
                it as DiaryDataSummaryBinding
                ViewUtils.setGone(it.autoRecordView)
            }
        } else {
            mViewBinding?.let {
                it as DiaryDataSummaryBinding
                ViewUtils.setVisible(it.autoRecordView)
            }
            mViewBinding?.let {
                it as DiaryDataSummaryBinding
                // Moves the icon by 4 dp either side of its rest position. For example, if
                // dpToPx(4) returns 8, the icon goes from -8 px to 8 px in 450 ms and then
                // reverses, a full cycle every 900 ms, until cancelled.
                val moveDistance = ViewUtils.dpToPx(4).toFloat()
                it.autoRecordAdjustView.visibility = View.VISIBLE
                // Preset to the animator's start value so the icon does not jump from its rest
                // position on the first frame.
                it.autoRecordAdjustView.translationY = -moveDistance

                val animator = ValueAnimator.ofFloat(-moveDistance, moveDistance).apply {
                    duration = 450L
                    interpolator = DecelerateInterpolator()
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    addUpdateListener(SwitchAnimatorUpdateListener(0, it.autoRecordAdjustView))
                }
                animator.start()
                // Stored after starting so that onAttachedToWindow and onDetachedFromWindow act on
                // this instance.
                hintAnimator = animator
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts an animator that a previous detach cancelled. A cancelled ValueAnimator reports
        // isStarted as false, so it starts again from its first value.
        hintAnimator?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        // Cancelled before the superclass detaches, so the infinite animation stops running
        // off-screen. The instance is kept for the next attach.
        hintAnimator?.cancel()
        super.onDetachedFromWindow()
    }
}
