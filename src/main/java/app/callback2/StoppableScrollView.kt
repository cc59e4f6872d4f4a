/*
 * Scroll container that reports short, nearly stationary taps through onEmptyAreaClick, can stop
 * scrolling without losing those taps, and can leave mostly horizontal drags to its children. A
 * touch listener passes every event to dispatchTouch, which stores the down point in
 * curPosRecordInfo. That setter also pushes the point, shifted by the cursor state's offsetY, into
 * the registered emptyAreaTouchPosRefreshCallback. scrollBlocked and notInterceptHScroll steer
 * onInterceptTouchEvent and onTouchEvent.
 */
package app.callback2

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView
import app.util5.AppUtils
import editorstate.CursorPositionState
import emptyarea.TouchPosRefreshCallback
import touchcallback.CursorTouchCallback
import touchrecord.TouchPoint

abstract class StoppableScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs, 0) {
    private val tag = "StoppableScrollView"
    private var downX = 0f
    private var downY = 0f

    /**
     * When true, onInterceptTouchEvent declines moves whose horizontal distance from the down
     * point exceeds the vertical one, so a horizontally scrolling child keeps the gesture.
     */
    var notInterceptHScroll = false

    /**
     * Down point of the current touch in raw screen coordinates, with its time; set on ACTION_DOWN
     * and kept after ACTION_UP.
     */
    private var curPosRecordInfo: TouchPoint? = null
        set(value) {
            if(value != null){
                emptyAreaTouchPosRefreshCallback?.run {
                    // The callback must be a CursorTouchCallback whose target is a
                    // CursorPositionState, otherwise these casts throw ClassCastException.
                    val positionState = (this as CursorTouchCallback).target as CursorPositionState

                    // Shifts the raw y by the state's offsetY, e.g. y 300 with offsetY -120 gives
                    // a cursor y of 180; x is kept as is.
                    val tempPos = value.y + positionState.offsetY

                    positionState.cursorPoint = TouchPoint(value.x, tempPos, System.currentTimeMillis())
                    val content = "emptyAreaTouchPosRefreshCallback cursorPos:$tempPos !!!!!"
                    com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "softinput2")
                }
            }
            field = value
        }

    init {
        ViewConfiguration.get(context).scaledTouchSlop

        // Records taps so that a short tap on an empty area can be reported
        this.setOnTouchListener { _, event ->
            dispatchTouch(event)
            // Returning false only observes the event, so it still reaches onTouchEvent and
            // scrolling keeps working.
            false
        }
    }

    var emptyAreaTouchPosRefreshCallback : TouchPosRefreshCallback? = null

    private var scrollBlocked: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {

        val content = "StoppableScrollView -- > onInterceptTouchEvent ev:$ev"
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "myscroll")

        // While blocked, nothing is intercepted, and onTouchEvent consumes events without
        // scrolling.
        return if (scrollBlocked) {
            false
        } else {
            if(notInterceptHScroll && ev != null){
                when (ev.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        // Down point kept so later moves can be measured against it.
                        downX = ev.x
                        downY = ev.y
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val moveX = ev.x
                        val moveY = ev.y

                        val dX = moveX - downX
                        val dY = moveY - downY

                        // 判断手指是否移动，如果移动首先判断横向或者竖直方向
                        if (Math.abs(dX) > Math.abs(dY)) {
                            // 向右滑动
                            if (dX > 0) {

                                // Both horizontal directions end the same way: the event is left
                                // to the child.
                                return false

                            } else {
                                // 向左滑动

                                return false
                            }
                        } else {
                            // Y轴滑动

                        }
                    }
                }
                // Vertical moves and all other actions go through normal ScrollView interception.
                return super.onInterceptTouchEvent(ev)
            }

            super.onInterceptTouchEvent(ev)
        }
    }

    // While blocked, the view takes the gesture without scrolling so taps are still reported.
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (scrollBlocked) true else super.onTouchEvent(ev)
    }

    fun setScrollEnabled(enabled: Boolean) {
        val content = "Scroll Enabled $enabled"
        com.tencent.mm.opensdk.modelbiz.a_2.v(Thread.currentThread().name, ":", content, tag)
        // Stored inverted; read by onInterceptTouchEvent and onTouchEvent.
        this.scrollBlocked = !enabled
    }

    /**
     * Receives the raw screen coordinates of the release of a qualifying tap.
     */
    abstract fun onEmptyAreaClick(x: Float, y: Float)

    companion object {
        fun StoppableScrollView.dispatchTouch(ev: MotionEvent) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    curPosRecordInfo = TouchPoint(ev.rawX, ev.rawY, System.currentTimeMillis())
                }

                MotionEvent.ACTION_UP -> {
                    curPosRecordInfo?.let {
                        val endX = ev.rawX
                        val endY = ev.rawY

                        val duration = System.currentTimeMillis() - it.time

                        // A tap counts only if it is released within 500 ms of the down event and
                        // less than AppUtils.dpToPx(10) from it. For example, a move of 6 px
                        // across and 8 px down is a distance of 10 px by this formula.
                        if(Math.abs(duration) < 500L){

                            if(Math.sqrt(Math.pow((it.y - endY).toDouble(), 2.0) + Math.pow((it.x - endX).toDouble(), 2.0)) < AppUtils.dpToPx(10)){
                                onEmptyAreaClick(ev.rawX, ev.rawY)
                            }
                        }
                    }
                }
            }
        }
    }
}
