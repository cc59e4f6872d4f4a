package cloud.alvania

// Members of MultiCallback that copy library internals (Layer backdrop animation, CameraX capture
// session release, AppCompat ToolbarActionBar menu callback, Material navigation, PulseView, CalendarView
// delegate, AppCompatDelegateImpl insets, a DER output buffer). No call site in the tree constructs these
// kinds; moved here verbatim and kept in pending.

import android.graphics.Rect
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.appcompat.view.menu.MenuBuilder
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import per.goweii.layer.design.cupertino.CupertinoModalityLayer
import per.goweii.layer.dialog.DialogLayer
import per.goweii.layer.notification.NotificationLayer
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import androidx.appcompat.widget.r1_2
import animprogress.ProgressUpdateListener
import animprogress.PulseView
import calendarinner.DateSelectionListener
import capturesession.CaptureSessionHandle
import dispatch.CallbackDispatcher
import futures.ResultCallback
import insetvalues.InsetValues
import layeranim.LayerAnimationListener
import mathutil.FloatOps
import menucallback.MenuBuilderCallback
import modality.BackdropScale
import viewinsets.InsetsApplyListener
import viewinsets.RootInsets
import viewinsets.ViewInsets
import viewinsets.ViewInsetsBuilder
import viewinsets.ViewInsetsBuilderApi30
import viewinsets.ViewInsetsDispatch

private class MultiCallbackLibraryCopies : InsetsApplyListener, MenuBuilderCallback, com.google.android.material.internal.e_2,
    LayerAnimationListener, ResultCallback<Void>, ProgressUpdateListener, DateSelectionListener {
    val kind: Int
    var target: Any? = null

    /**
     * Kinds 7, 20 and 24 get a fresh map or byte buffer. Any other kind gets a dispatcher that
     * receives this object before construction finishes.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.target = when (kind) {
            7 -> HashMap<Any, Any>()
            20 -> ConcurrentHashMap<Any, Any>()
            24 -> ByteArrayOutputStream()
            else -> CallbackDispatcher(this)
        }
    }

    override fun run() {
        if (kind != 22) {
            (target as NotificationLayer).u = true
            (target as NotificationLayer).X(false)
            (target as NotificationLayer).R_4()
        } else {
            if ((target as DialogLayer).P_3().j == null) {
                (target as DialogLayer).P_3().j = androidx.compose.ui.input.pointer.j_2(20, this)
            }
            val scales = (target as DialogLayer).Q_3().e
            if (scales != null) {
                for (scale in scales as ArrayList<BackdropScale>) {
                    val layer: CupertinoModalityLayer = scale.layer
                    val container = layer.R_4().d
                    // The last child is never scaled or re-pivoted. For an empty container the
                    // range 0 until -1 is empty.
                    for (index in 0 until container.childCount - 1) {
                        val childAt = container.getChildAt(index)
                        if (childAt !is ViewStub && childAt.isShown) {
                            // Pivot at the container centre, so later scaling in onDrawerSlide
                            // shrinks toward the middle.
                            childAt.pivotX = container.width / 2.0f
                            childAt.pivotY = container.height / 2.0f
                        }
                    }
                    val height = container.height.toFloat()
                    var statusBarHeight = 0
                    val context = layer.p
                    val resourceId = context.resources.getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android"
                    )
                    // getIdentifier returns 0 when the dimen is not found; the status bar height
                    // then stays 0.
                    if (resourceId > 0) {
                        statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
                    }
                    // onDrawerSlide reads this stored value as the scale reached at slideOffset 0.
                    scale.scale = FloatOps.ratio(statusBarHeight, 2.0f, height, height)
                }
            }
        }
    }

    override fun onProgressChanged(progress: Float) {
        if (kind != 22) {
            (target as NotificationLayer).u = false
            // Exact float comparisons: only the end points 1.0 and 0.0 trigger work, and
            // intermediate progress only clears u.
            if (progress == 1.0f) {
                (target as NotificationLayer).R_4()
                (target as NotificationLayer).S_3().g().visibility = 4
                (target as NotificationLayer).S_3().g().post(androidx.core.widget.b_2(12, this))
            } else if (progress == 0.0f) {
                (target as NotificationLayer).X(true)
            }
        } else if (progress == 1.0f) {
            // At progress 1 every backdrop is reset to scale 1 and w 0 before the dialog view is
            // hidden.
            val scales = (target as DialogLayer).Q_3().e
            if (scales != null) {
                for (scale in scales as ArrayList<BackdropScale>) {
                    val layer: CupertinoModalityLayer = scale.layer
                    layer.w = 0.0f

                    val container = layer.R_4().d
                    for (index in 0 until container.childCount - 1) {
                        val childAt = container.getChildAt(index)
                        if (childAt !is ViewStub && childAt.isShown) {
                            childAt.scaleX = 1.0f
                            childAt.scaleY = 1.0f
                            childAt.invalidateOutline()
                        }
                    }
                }
            }
            (target as DialogLayer).R_4().g().visibility = 4
            (target as DialogLayer).R_4().g().post(androidx.core.widget.b_2(10, this))
        }
    }

    override fun onSuccess(unused: Void?) {}

    /**
     * Releases the failed session's surfaces, then those of every session ordered before it. The
     * loop stops at this session, so later sessions are left alone; if it is absent from the list,
     * every session is processed.
     */
    override fun onFailure(t: Throwable) {
        val session = target as CaptureSessionHandle
        synchronized(session.lock) {
            val surfaces = session.deferrableSurfaces
            if (surfaces != null) {
                for (surface in surfaces as List<androidx.camera.core.impl.DeferrableSurface>) {
                    surface.decrementUseCount()
                }
                // Nulling the list under the lock means a second failure call finds nothing to
                // release, so no surface is released twice.
                session.deferrableSurfaces = null
            }
        }
        session.closer.finish()
        val repository = session.repository
        for (other in repository.sessionsInOrder() as ArrayList<CaptureSessionHandle>) {
            if (other === session) {
                break
            }
            synchronized(other.lock) {
                val surfaces = other.deferrableSurfaces
                if (surfaces != null) {
                    for (surface in surfaces as List<androidx.camera.core.impl.DeferrableSurface>) {
                        surface.decrementUseCount()
                    }
                    other.deferrableSurfaces = null
                }
            }
            other.closer.finish()
        }
        // Only the repository lock is held here; each session lock was already released above, so
        // the two are never held together.
        synchronized(repository.lock) {
            (repository.pendingSessions as LinkedHashSet<Any?>).remove(session)
        }
    }

    override fun onStop() {}

    override fun onDrawerSlide(slideOffset: Float) {
        if (kind != 22) {
            (target as NotificationLayer).Q_3()
            (target as NotificationLayer).R_4()
        } else {
            // j stays null until run() creates it; until then the alpha step is skipped and only
            // the backdrop scaling runs.
            if ((target as DialogLayer).P_3().j != null) {
                val owner = (target as DialogLayer).P_3().j.b as MultiCallbackLibraryCopies
                if ((owner.target as DialogLayer).R_4().i != null) {
                    (owner.target as DialogLayer).R_4().i.alpha = 1.0f - slideOffset
                }
            }
            val scales = (target as DialogLayer).Q_3().e
            if (scales != null) {
                for (scale in scales as ArrayList<BackdropScale>) {
                    val layer: CupertinoModalityLayer = scale.layer
                    layer.w = 1.0f - slideOffset

                    val container = layer.R_4().d
                    for (index in 0 until container.childCount - 1) {
                        val childAt = container.getChildAt(index)
                        if (childAt !is ViewStub && childAt.isShown) {
                            // Interpolates between scale.scale and 1. With scale 0.9: slideOffset
                            // 0 gives w 1 and factor 0.9; slideOffset 0.5 gives 0.95; slideOffset
                            // 1 gives 1.0.
                            val factor = (scale.scale - 1.0f) * layer.w + 1.0f
                            childAt.scaleX = factor
                            childAt.scaleY = factor
                            childAt.invalidateOutline()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only kind 2 reacts. When p() is true the panel is reported closed; otherwise it is reported
     * opened only if onPreparePanel agrees.
     */
    override fun onMenuClosed(menu: MenuBuilder?) {
        if (kind == 2) {
            val appBarHost = target as androidx.appcompat.app.G_2
            val isOverflowShowing = appBarHost.a.a.p()
            val windowCallback = appBarHost.b
            if (isOverflowShowing) {
                windowCallback.onPanelClosed(108, menu)
            } else if (windowCallback.onPreparePanel(0, null, menu)) {
                windowCallback.onMenuOpened(108, menu)
            }
        }
    }

    /**
     * Always returns false. For other kinds the cast only checks the target type.
     */
    override fun onNavigationItemSelected(menuBuilder: MenuBuilder, menuItem: MenuItem?): Boolean {
        return if (kind == 2) {
            false
        } else {
            target as com.google.android.material.navigation.k_2
            false
        }
    }

    override fun onAnimationUpdate(fraction: Float) {
        val view = target as PulseView
        // Ripple grows only in the second half. Fraction 0.75 gives growth 0.5, a ripple radius of
        // 1.5 times baseRadius and alpha 127. Fraction 1 gives twice baseRadius and alpha 0.
        val growth = if (fraction < 0.5f) 0.0f else (fraction - 0.5f) / 0.5f
        val outerScale = growth + 1.0f
        val baseRadius = view.baseRadius
        view.rippleRadius = outerScale * baseRadius
        view.rippleAlpha = ((1.0f - growth) * 255.0f).toInt()
        // Pulse rises to baseRadius + radiusRange at fraction 0.5, then falls back to baseRadius
        // at 1. At 0.25 it is baseRadius + 0.5 * radiusRange.
        view.pulseRadius = (if (fraction < 0.5f) fraction / 0.5f else (1.0f - fraction) / 0.5f) * view.radiusRange + baseRadius
        val shownValue = view.shownValue
        val targetValue = view.targetValue
        if (shownValue != targetValue) {
            view.shownValue = targetValue
        }
        view.updateShape()
        view.invalidate(view.dirtyBounds)
        // Outline is refreshed only when a shape outline exists, since the radii just changed.
        if (view.shapeOutline != null) {
            view.invalidateOutline()
        }
    }

    override fun onDateSelected(calendar: Calendar?, isClick: Boolean) {
        // Skipped only when the date lies in the current year and month while the pager shows
        // another month.
        if (calendar!!.year != (target as CalendarView).a.currentDate.year || calendar.month != (target as CalendarView).a.currentDate.month || (target as CalendarView).b.currentItem == (target as CalendarView).a.currentMonthViewItem) {
            (target as CalendarView).a.indexCalendar = calendar
            // In select mode 0 every change selects; otherwise only a click does.
            if ((target as CalendarView).a.selectMode == 0 || isClick) {
                (target as CalendarView).a.selectedCalendar = calendar
            }
            (target as CalendarView).c.z(calendar)
            (target as CalendarView).b.B()
        }
    }

    override fun onWeekDateSelected(calendar: Calendar, isClick: Boolean) {
        val calendarView = target as CalendarView
        val state = calendarView.a
        state.indexCalendar = calendar
        // Re-selecting the already selected day also updates it, even in a non-zero select mode.
        if (state.selectMode == 0 || isClick || calendar == state.selectedCalendar) {
            calendarView.a.selectedCalendar = calendar
        }
        val year = calendar.year
        val currentState = calendarView.a
        val yearOffset = (year - currentState.minYear) * 12
        // Month page index counted from the first allowed month. With year = minYear + 1, month 3
        // and minYearMonth 1: 3 + 12 - 1 = 14.
        val monthItem = currentState.indexCalendar.month + yearOffset - calendarView.a.minYearMonth
        calendarView.c.A()
        calendarView.b.w(monthItem, false)
        calendarView.b.B()
    }

    override fun onApplyWindowInsets(v: View, insets: ViewInsets): ViewInsets {
        var result = insets
        val originalTop = insets.insetTop()
        val delegate = target as androidx.appcompat.app.z_2
        var newTop = insets.insetTop()
        var showStatusGuard: Boolean
        if (delegate.x != null && delegate.x.layoutParams is ViewGroup.MarginLayoutParams) {
            val marginLayoutParams = delegate.x.layoutParams as ViewGroup.MarginLayoutParams
            var layoutChanged: Boolean
            if (delegate.x.isShown) {
                if (delegate.B2 == null) {
                    delegate.B2 = Rect()
                    delegate.C2 = Rect()
                }
                val rect = delegate.B2
                val localInsets = delegate.C2
                rect.set(
                    insets.insetLeft(),
                    insets.insetTop(),
                    insets.insetRight(),
                    insets.insetBottom()
                )
                // r1_2.a rewrites rect from the raw insets against C; its top, left and right
                // become the margins of x.
                r1_2.a(delegate.C, rect, localInsets)
                val top = rect.top
                val left = rect.left
                val right = rect.right
                val rootInsets = RootInsets.of(delegate.C)
                val rootLeft = if (rootInsets == null) 0 else rootInsets.insetLeft()
                val rootRight = if (rootInsets == null) 0 else rootInsets.insetRight()
                // Layout params are reassigned only when a margin really changed, so unchanged
                // insets cause no extra layout pass.
                if (marginLayoutParams.topMargin == top && marginLayoutParams.leftMargin == left
                    && marginLayoutParams.rightMargin == right
                ) {
                    layoutChanged = false
                } else {
                    marginLayoutParams.topMargin = top
                    marginLayoutParams.leftMargin = left
                    marginLayoutParams.rightMargin = right
                    layoutChanged = true
                }
                val context = delegate.k
                // The guard view E is created lazily, and only once a positive top margin exists.
                // It starts GONE and spans the width between the root insets.
                if (top > 0 && delegate.E == null) {
                    delegate.E = View(context)
                    delegate.E.visibility = 8
                    val layoutParams = FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51)
                    layoutParams.leftMargin = rootLeft
                    layoutParams.rightMargin = rootRight
                    delegate.C.addView(delegate.E, -1, layoutParams)
                } else {
                    val view = delegate.E
                    if (view != null) {
                        val guardParams = view.layoutParams as ViewGroup.MarginLayoutParams
                        if (guardParams.height != marginLayoutParams.topMargin || guardParams.leftMargin != rootLeft || guardParams.rightMargin != rootRight) {
                            guardParams.height = marginLayoutParams.topMargin
                            guardParams.leftMargin = rootLeft
                            guardParams.rightMargin = rootRight
                            delegate.E.layoutParams = guardParams
                        }
                    }
                }
                val guardView = delegate.E
                showStatusGuard = guardView != null
                if (showStatusGuard && guardView.visibility != 0) {
                    val statusGuard = delegate.E
                    // 0x2000 is the light status bar flag
                    statusGuard.setBackgroundColor(
                        if ((statusGuard.windowSystemUiVisibility and 0x2000) != 0)
                            context.getColor(2131099654)
                        else
                            context.getColor(2131099653)
                    )
                }
                // When the guard is shown and V is false, the top inset is consumed so children
                // below do not pad for it again.
                if (!delegate.V && showStatusGuard) {
                    newTop = 0
                }
            } else if (marginLayoutParams.topMargin != 0) {
                marginLayoutParams.topMargin = 0
                showStatusGuard = false
                layoutChanged = true
            } else {
                showStatusGuard = false
                layoutChanged = false
            }
            if (layoutChanged) {
                delegate.x.layoutParams = marginLayoutParams
            }
        } else {
            showStatusGuard = false
        }
        val statusGuard = delegate.E
        if (statusGuard != null) {
            // E is hidden whenever x is absent, not shown, or lacks margin params.
            statusGuard.visibility = if (showStatusGuard) 0 else 8
        }
        // A new insets object is built only if the top value changed; otherwise the incoming one
        // is passed on unchanged.
        if (originalTop != newTop) {
            val left = insets.insetLeft()
            val right = insets.insetRight()
            val bottom = insets.insetBottom()
            val builder: ViewInsetsBuilder =
                if (Build.VERSION.SDK_INT >= 30) ViewInsetsBuilderApi30(insets) else ViewInsetsBuilder(insets)
            builder.setSystemInsets(InsetValues.of(left, newTop, right, bottom))
            result = builder.build()
        }
        return ViewInsetsDispatch.dispatchApply(v, result)
    }

}
