/*
 * Computes each frame of a looping ring spinner, writing trim and rotation values onto ring state
 * and asking the spinner to redraw. Each frame reads the *Start fields, which
 * SpinnerAnimationListener copies from the live values on every repeat, so a frame always
 * interpolates from the values at the start of the cycle. When spinner.restarting is set, the
 * start trim slides toward the end trim and rotation moves to the next 0.8 step. Otherwise the
 * start trim advances in the first half of the cycle and the end trim in the second, while the
 * whole group rotates.
 */
package app.progress3;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.mm.opensdk.modelbiz.a_2;

public final class SpinnerAnimation extends Animation {
    public final SpinnerView spinner;
    public final RingState ringState;

    public SpinnerAnimation(SpinnerView spinner, RingState ringState) {
        this.spinner = spinner;
        this.ringState = ringState;
    }

    @Override // android.view.animation.Animation
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        SpinnerView spinner = this.spinner;
        boolean restarting = spinner.restarting;
        RingState ringState = spinner.ring;
        RingState ringState2 = this.ringState;
        if (restarting) {
            SpinnerView.updateRing(interpolatedTime, ringState2);
            // This is the next whole multiple of 0.8 above the start rotation; for example,
            // rotationStart 1.0 gives floor(1.25) + 1 = 2.0.
            double floor = Math.floor(ringState2.rotationStart / 0.8f) + 1.0d;
            float arcLength = ringState2.arcLength;
            float radius = ringState2.radius;
            double arc = arcLength;
            double circumference = 6.283185307179586d * radius;
            // arcLength divided by the circumference is the arc's share of the full ring, and that
            // share is then passed through toRadians. For example, arcLength 10 and radius 5 give
            // 10 / 31.42 ≈ 0.318, which becomes ≈ 0.00556.
            float radians = (float) Math.toRadians(arc / circumference);
            float startTrimStart = ringState2.startTrimStart;
            float endTrimStart = ringState2.endTrimStart;
            // This is a linear blend: at time 0 the result is startTrimStart, and at time 1 it is
            // endTrimStart minus the gap.
            ringState.startTrim = ((endTrimStart - radians) - startTrimStart) * interpolatedTime + startTrimStart;
            ringState.endTrim = endTrimStart;
            spinner.invalidateSelf();
            float rotationStart = ringState2.rotationStart;
            ringState.rotation = a_2.a((float) floor, rotationStart, interpolatedTime, rotationStart);
            spinner.invalidateSelf();
            return;
        }
        float arcLength = ringState2.arcLength;
        float radius = ringState2.radius;
        double arc = arcLength;
        double circumference = 6.283185307179586d * radius;
        float radians2 = (float) Math.toRadians(arc / circumference);
        float endTrimStart = ringState2.endTrimStart;
        float startTrimStart = ringState2.startTrimStart;
        float rotationStart = ringState2.rotationStart;
        SpinnerView.updateRing(interpolatedTime, ringState2);
        // The first half is rescaled to 0..1, so time 0.25 gives progress 0.5 before easing.
        // Exactly 0.5 belongs to this branch only.
        if (interpolatedTime <= 0.5f) {
            float progress = interpolatedTime / 0.5f;
            ringState2.startTrim = SpinnerView.interpolator.getInterpolation(progress) * (0.8f - radians2) + startTrimStart;
        }
        // In the second half the end trim moves by the same eased span of 0.8 minus the gap,
        // starting from its own snapshot.
        if (interpolatedTime > 0.5f) {
            float progress = (interpolatedTime - 0.5f) / 0.5f;
            ringState2.endTrim = SpinnerView.interpolator.getInterpolation(progress) * (0.8f - radians2) + endTrimStart;
        }
        // Each cycle adds a quarter turn of ring rotation on top of the snapshot taken at the last
        // repeat.
        float rotationStep = 0.25f * interpolatedTime;
        float rotation = rotationStart + rotationStep;
        ringState.rotation = rotation;
        spinner.invalidateSelf();
        SpinnerView spinner2 = this.spinner;
        // spinner.rotation counts cycles from 0 to 4. Each cycle therefore adds 216 degrees, and
        // five cycles make 1080. For example, counter 2 at time 0.5 gives 432 + 108 = 540.
        spinner2.groupRotation = spinner2.rotation / 5.0f * 1080.0f + (interpolatedTime * 216.0f);
        spinner2.invalidateSelf();
    }
}
