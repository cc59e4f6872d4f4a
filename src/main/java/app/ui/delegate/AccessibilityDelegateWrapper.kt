/*
 * Adjusts accessibility events, nodes and actions for several widgets through one
 * AccessibilityDelegateCompat subclass. The value of kind picks the branch, and each branch casts
 * target to its widget: 0 a SideSheetDialog, 1 a ViewPager, 2 a DrawerLayout, 3 a
 * LaboratoryActivity, 4 a MaterialButtonToggleGroup, 5 a MaterialCalendar, 6 a
 * CheckableImageButton, and any other kind a NavigationMenuItemView for node info. Each override
 * first runs, or simply returns, the default delegate behaviour, then changes the event or node
 * for its kind; a kind with no branch in an override gets the default. The private extensions at
 * the end read widget state through public API, and read the side sheet's cancelable flag by
 * reflection. If kind and target do not match, the branches that cast throw ClassCastException.
 */
package app.ui.delegate

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import androidx.core.view.AccessibilityDelegateCompat as ViewAccessibilityDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat as AccessibilityActionHolder
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat as NodeInfoWrapper
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionItemInfoCompat
import androidx.viewpager.widget.PagerAdapter
import app.wrapper.DispatchAdapter
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.datepicker.MaterialCalendar
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.sidesheet.SideSheetDialog
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.feature.setting.LaboratoryActivity

// kind selects which kind of target this delegate serves
class AccessibilityDelegateWrapper(val kind: Int, val target: Any) : ViewAccessibilityDelegate() {

    /**
     * Kind 2 serves the drawer layout itself: its window-state events announce the open drawer's
     * title, and its node loses the focus actions.
     */
    constructor(drawerLayout: DrawerLayout) : this(2, drawerLayout) {
        Rect()
    }

    /** Kind 3: the laboratory screen's switch, reported as a platform Switch. */
    constructor(activity: LaboratoryActivity) : this(3, activity)

    /**
     * For kind 2, a window-state-change event is answered here instead of being dispatched to
     * children. The title of the visible drawer, when there is one and it has a title, is added to
     * the event text, and true marks the event as populated. Other event types and other kinds use
     * the default dispatch.
     */
    override fun dispatchPopulateAccessibilityEvent(host: View, event: AccessibilityEvent): Boolean {
        return when (kind) {
            2 -> {
                if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    return super.dispatchPopulateAccessibilityEvent(host, event)
                }
                event.text
                val drawerLayout = target as DrawerLayout
                // f() finds the first drawer child that is at least partly open, and h() gives its
                // absolute gravity, which chooses whose side's title getDrawerTitle returns; with
                // no open drawer nothing is added.
                drawerLayout.f()?.let {
                    val askChoice = drawerLayout.h(it)
                    drawerLayout.getDrawerTitle(Gravity.getAbsoluteGravity(askChoice, drawerLayout.layoutDirection))
                        ?.let { title -> event.text.add(title) }
                }
                true
            }

            else -> super.dispatchPopulateAccessibilityEvent(host, event)
        }
    }

    /**
     * Every kind, 2 included, defers to the default, so child events pass through unchanged.
     */
    override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {
        return when (kind) {
            2 -> {
                super.onRequestSendAccessibilityEvent(host, child, event)
            }

            else -> super.onRequestSendAccessibilityEvent(host, child, event)
        }
    }

    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        when (kind) {
            1 -> {
                super.onInitializeAccessibilityEvent(host, event)
                event.className = ViewPager::class.java.name
                val viewPager = target as ViewPager
                // Kind 1 marks the event scrollable only when the adapter has more than one page,
                // so a missing adapter or a single page gives false.
                var z = false
                val adapter = viewPager.e
                if (adapter != null) {
                    z = adapter.c() > 1
                }
                event.isScrollable = z
                // For event type 4096 with an adapter set, the item count is the page count and
                // both indices are the current page; on page 2 of 5 this gives itemCount 5,
                // fromIndex 2 and toIndex 2.
                if (event.eventType == 4096) {
                    val adapter2 = viewPager.e

                    if (adapter2 != null) {
                        event.itemCount = adapter2.c()
                        event.fromIndex = viewPager.f
                        event.toIndex = viewPager.f
                    }
                }
            }

            2 -> {
                super.onInitializeAccessibilityEvent(host, event)
                event.className = "androidx.drawerlayout.widget.DrawerLayout"
            }

            // Kind 6 copies the button's checked state into the event.
            6 -> {
                super.onInitializeAccessibilityEvent(host, event)
                event.isChecked = (target as CheckableImageButton).d
            }

            else -> super.onInitializeAccessibilityEvent(host, event)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: NodeInfoWrapper) {
        val view = target
        when (kind) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Kind 0 offers action 1048576 and marks the node dismissable only while the sheet
                // is cancelable. This matches performAccessibilityAction, which cancels the sheet
                // for that action under the same condition.
                if ((view as SideSheetDialog).d) {
                    info.addAction(1048576)
                    info.node.setDismissable(true)
                } else {
                    info.node.setDismissable(false)
                }
            }

            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setClassName(ViewPager::class.java.name)
                val viewPager = view as ViewPager
                var z = false
                val adapter = viewPager.e
                // As in events, the pager is scrollable only with more than one page. Action 4096
                // is added only when it can move in direction 1, and 8192 only in direction -1, so
                // the first of several pages offers just 4096.
                if (adapter != null && adapter.c() > 1) {
                    z = true
                }
                info.setScrollable(z)
                if (viewPager.canScrollHorizontally(1)) {
                    info.addAction(4096)
                }
                if (viewPager.canScrollHorizontally(-1)) {
                    info.addAction(8192)
                }
            }

            2 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setClassName("androidx.drawerlayout.widget.DrawerLayout")
                // Kind 2 reports the layout as neither focusable nor focused and strips the focus
                // and clear-focus actions from the platform node. removeAction finds them because
                // a new platform action with the same id counts as equal (see the action extension
                // below).
                val accessibilityNodeInfo = info.node
                accessibilityNodeInfo.setFocusable(false)
                accessibilityNodeInfo.setFocused(false)
                accessibilityNodeInfo.removeAction(
                    AccessibilityActionHolder.ACTION_FOCUS.action as AccessibilityNodeInfo.AccessibilityAction
                )
                accessibilityNodeInfo.removeAction(
                    AccessibilityActionHolder.ACTION_CLEAR_FOCUS.action as AccessibilityNodeInfo.AccessibilityAction
                )
            }

            3 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Kind 3 presents the host as a checkable platform Switch, taking its checked
                // state from the activity's binding switchButton at the moment the node is built.
                info.setClassName("android.widget.Switch")
                info.setCheckable(true)
                info.setChecked(((view as LaboratoryActivity).binding.switchButton as SwitchButton).checked)
            }

            4 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val toggleGroup = view as MaterialButtonToggleGroup
                var collectionItemIndex: Int
                // Kind 4 places the host in a one-row grid. Its column counts only the
                // MaterialButton children before it that are not gone: with buttons A, B (gone)
                // and C, C gets column 1. The host's checked state becomes the item's selected
                // flag.
                if (host is MaterialButton) {
                    collectionItemIndex = 0
                    var index = 0
                    while (index < toggleGroup.childCount) {
                        if (toggleGroup.getChildAt(index) == host) {
                            info.setCollectionItemInfo(
                                CollectionItemInfoCompat.obtain(
                                    0, 1, collectionItemIndex, 1,
                                    false, host.o
                                )
                            )
                            // Returning here skips the fallback below.
                            return
                        }
                        if (toggleGroup.getChildAt(index) is MaterialButton && toggleGroup.c(index)) {
                            collectionItemIndex++
                        }
                        index++
                    }
                }
                // Reached when no child matched the host, so column -1 is reported.
                collectionItemIndex = -1
                info.setCollectionItemInfo(
                    CollectionItemInfoCompat.obtain(
                        0, 1, collectionItemIndex, 1,
                        false, (host as MaterialButton).o
                    )
                )
            }

            5 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Kind 5 picks the hint from whether the calendar's day selector frame is visible
                // (0 is View.VISIBLE): one string while days are shown, the other otherwise.
                val obj2 = view as q_2
                val str = if (obj2.n.getVisibility() == 0) obj2.getString(2131953164) else obj2.getString(
                    2131953162
                )
                info.node.setHintText(str)
            }

            6 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val checkableImageButton = view as CheckableImageButton
                // Kind 6 takes both flags from the button, so a button that is not checkable is
                // not announced as checkable.
                info.setCheckable(checkableImageButton.e)
                info.setChecked(checkableImageButton.d)
            }

            else -> {
                // Any other kind marks the node checkable only when the menu item exists and is
                // checkable; a null item gives false.
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setCheckable((view as NavigationMenuItemView).itemData?.isCheckable ?: false)
            }
        }
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        when (kind) {
            0 -> {
                // Kind 0 cancels the sheet for action 1048576 and reports success only while the
                // sheet is cancelable; in every other case the default handles the action.
                return if (action == 1048576) {
                    val sideSheetDialog = target as SideSheetDialog
                    if (sideSheetDialog.d) {
                        sideSheetDialog.cancel()
                        true
                    } else {
                        super.performAccessibilityAction(host, action, args)
                    }
                } else {
                    super.performAccessibilityAction(host, action, args)
                }
            }

            1 -> {
                // Kind 1 lets the default try first. Action 4096 moves to the next page and 8192
                // to the previous one, each only when the pager can scroll that way; from page 3,
                // action 4096 sets page 4. Any other action returns false.
                if (super.performAccessibilityAction(host, action, args)) {
                    return true
                }
                val viewPager = target as ViewPager
                if (action == 4096) {
                    if (viewPager.canScrollHorizontally(1)) {
                        viewPager.currentItem = viewPager.f + 1
                        return true
                    }
                } else {
                    if (action != 8192 || !viewPager.canScrollHorizontally(-1)) {
                        return false
                    }
                    viewPager.currentItem = viewPager.f - 1
                    return true
                }
            }

            else -> return super.performAccessibilityAction(host, action, args)
        }
        // Reached only by kind 1 when action 4096 arrives and the pager cannot move forward.
        return false
    }
}

// The Material calendar whose month/year toggle this delegate describes (kind 5).
private typealias q_2 = MaterialCalendar<*>

// The library members the branches above read, through their public API.

// The drawer child that is at least partly open, as DrawerLayout's own delegate finds it.
private fun DrawerLayout.f(): View? {
    // Checks children in order and returns the first one with a horizontal gravity that
    // isDrawerVisible reports as showing; returns null when no drawer is open.
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (h(child) and Gravity.HORIZONTAL_GRAVITY_MASK != 0 && isDrawerVisible(child)) {
            return child
        }
    }
    return null
}

// The absolute gravity of a drawer child.
private fun DrawerLayout.h(drawer: View): Int =
    Gravity.getAbsoluteGravity((drawer.layoutParams as DrawerLayout.LayoutParams).gravity, layoutDirection)

/**
 * e is the pager's adapter, null until one is set, and f below is its current page index.
 */
private val ViewPager.e: PagerAdapter? get() = adapter

private val ViewPager.f: Int get() = currentItem

/**
 * c is the adapter's page count.
 */
private fun PagerAdapter.c(): Int = count

/**
 * d and e are the image button's checked and checkable flags.
 */
private val CheckableImageButton.d: Boolean get() = isChecked

private val CheckableImageButton.e: Boolean get() = isCheckable

/**
 * The button's checked state, reported as the collection item's selected flag.
 */
private val MaterialButton.o: Boolean get() = isChecked

// A button counts in the group's column index only while it is not gone.
private fun MaterialButtonToggleGroup.c(index: Int): Boolean = getChildAt(index).visibility != View.GONE

/**
 * The platform node behind the compat wrapper, used for calls made directly on
 * AccessibilityNodeInfo.
 */
private val NodeInfoWrapper.node: AccessibilityNodeInfo get() = unwrap()

// The platform action with this action's id; platform actions are equal when their ids are.
private val AccessibilityActionHolder.action: Any get() = AccessibilityNodeInfo.AccessibilityAction(id, label)

// The calendar's day selector frame: visible while days, not years, are shown.
private val q_2.n: View get() = requireView().findViewById(com.google.android.material.R.id.mtrl_calendar_day_selector_frame)

// SheetDialog keeps its cancelable flag package-private; a sheet dialog is cancelable unless
// setCancelable(false) was called.
private val SideSheetDialog.d: Boolean
    get() = try {
        // Looks up cancelable on the direct superclass of the runtime class and reads it with
        // access forced. Any reflection failure counts as cancelable, so the dismiss action stays
        // offered.
        val field = javaClass.superclass.getDeclaredField("cancelable")
        field.isAccessible = true
        field.getBoolean(this)
    } catch (e: ReflectiveOperationException) {
        true
    }
