/*
 * Lays out a single content frame as a card centred inside this layout. onMeasure gives the
 * content an exact width, the smaller of dp(350) and the padded width less dp(24), and at most the
 * padded height less dp(24); both are at least 1. For example, with no padding, a width of 1080,
 * dp(350)=1050 and dp(24)=72, the width is min(1050, 1008) = 1008. onLayout then centres the
 * measured content, so measure must run first.
 */
package app.notebook.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class CenteredFrameLayout extends FrameLayout {
    public final FrameLayout content;
    public final ProUpgradeDialog sizer;

    public CenteredFrameLayout(FrameLayout frameLayout, ProUpgradeDialog dp, Context context) {
        super(context);
        this.content = frameLayout;
        this.sizer = dp;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        FrameLayout frameLayout = this.content;
        // The horizontal offset ignores padding, while the vertical one centres within the padded
        // area.
        int width = (getWidth() - frameLayout.getMeasuredWidth()) / 2;
        int contentTop = (getHeight() - getPaddingTop() - getPaddingBottom() - frameLayout.getMeasuredHeight()) / 2 + getPaddingTop();
        frameLayout.layout(width, contentTop, frameLayout.getMeasuredWidth() + width, frameLayout.getMeasuredHeight() + contentTop);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = Math.max(1, Math.min(this.sizer.dp(350), widthSize - getPaddingLeft() - getPaddingRight() - this.sizer.dp(24)));
        int contentMaxHeight = Math.max(1, heightSize - getPaddingTop() - getPaddingBottom() - this.sizer.dp(24));
        // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is AT_MOST, so the content may
        // be shorter than contentMaxHeight.
        this.content.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(contentMaxHeight, Integer.MIN_VALUE));
        setMeasuredDimension(widthSize, heightSize);
    }
}
