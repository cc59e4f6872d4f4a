/*
 * ImageView that forwards its own animation start and end, with the current animation, to an
 * optional AnimationListener field, and recolours only a ShapeDrawable background.
 */
package app.ui.refresh;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class CircleImageView extends ImageView {
    public Animation.AnimationListener animationListener;

    public CircleImageView(Context context) {
        super(context);
    }

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();
        // Reading the field once into a local means the null check and the call see the same
        // listener.
        Animation.AnimationListener listener = this.animationListener;
        if (listener != null) {
            // super runs first, so the view finishes its own end handling before a listener, which
            // may start another animation as SwipeAnimationListener does.
            listener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public final void onAnimationStart() {
        super.onAnimationStart();
        Animation.AnimationListener listener = this.animationListener;
        if (listener != null) {
            listener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as ImageView does.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * super.setBackgroundColor is never called, so any other background stays as it is rather than
     * being replaced.
     */
    @Override
    public final void setBackgroundColor(int color) {
        // only a shape background is recolored
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }
}
