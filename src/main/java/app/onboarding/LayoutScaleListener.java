/*
 * Sizes a RecyclerView preview to fit its container once that container has been laid out. The
 * list is laid out wider than the screen, by an amount derived from the container's height, and
 * then scaled down so it fills the container's width. Finally it starts SampleEntriesLoader on the
 * main dispatcher in the fragment's view lifecycle scope to fill the list.
 */
package app.onboarding;

import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.diary.timeline.DiaryTimelineAdapter;
import app.theme.ThemeColors;

public final class LayoutScaleListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ThemeStyleFragment host;
    public final FrameLayout frameLayout;
    public final RecyclerView recyclerView;
    public final DiaryTimelineAdapter scope;
    public final ThemeColors theme;

    public LayoutScaleListener(
            FrameLayout frameLayout,
            ThemeStyleFragment host,
            RecyclerView recyclerView,
            DiaryTimelineAdapter scope,
            ThemeColors theme
    ) {
        this.frameLayout = frameLayout;
        this.host = host;
        this.recyclerView = recyclerView;
        this.scope = scope;
        this.theme = theme;
    }

    @Override
    public void onGlobalLayout() {

        // The listener removes itself first, so it runs only once; a pass where either width is
        // zero returns below and is not retried.
        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        int containerWidth = frameLayout.getWidth();

        DisplayMetrics dm = host.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        if (containerWidth <= 0 || screenWidth <= 0) return;

        float density = dm.density;
        float heightDp = frameLayout.getHeight() / density;

        float MIN_HEIGHT = 80f;
        float MAX_HEIGHT = 200f;

        float ratio;
        // Container height in dp maps linearly onto a ratio from 0.65 to 0.85, clamped at 80 and
        // 200 dp; for example, 140 dp gives t = 0.5 and a ratio of 0.75.
        if (heightDp >= MAX_HEIGHT) ratio = 0.85f;
        else if (heightDp <= MIN_HEIGHT) ratio = 0.65f;
        else {
            float t = (heightDp - MIN_HEIGHT) / (MAX_HEIGHT - MIN_HEIGHT);
            ratio = 0.65f + (0.85f - 0.65f) * t;
        }

        // With a 1080 px screen and a ratio of 0.75, the list is laid out 1440 px wide. In a 720
        // px container the scale is 0.5, so the layout height becomes twice the container's height
        // and shrinks back to it once scaled.
        int targetScreenWidth = (int) (screenWidth / ratio);
        float screenHeight = frameLayout.getHeight();

        float scale = (float) containerWidth / targetScreenWidth;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                targetScreenWidth, (int) (screenHeight / scale)
        );
        recyclerView.setLayoutParams(params);
        recyclerView.setScaleX(scale);
        recyclerView.setScaleY(scale);

        // Because the scope belongs to the view lifecycle owner, the load is cancelled when the
        // fragment's view is destroyed.
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(host.getViewLifecycleOwner()), kotlinx.coroutines.Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, (coroutineScope, continuation) -> new SampleEntriesLoader(scope, host, theme).load(continuation));

    }
}
