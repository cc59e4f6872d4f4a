/*
 * Decides whether a motion should blend, and eases a value from start to end over a fixed 0.12
 * time window.
 */
package notebook;

import app.util6.ArchiveUtils;
import app.coroutine.SafeLazy;
import app.dialog2.SingletonFactory;

public abstract class BlendRules {
	public static final SafeLazy DEFAULT = com.google.firebase.b_2.l(new SingletonFactory(1));

	public static boolean shouldBlend(double x, double y, double z) {
		if (z > 0.65d && y > 0.055d) {
			return true;
		}
		if (z > -0.35d) {
			if (x > 0.25d || y > 0.22d) {
				return true;
			}
		}
		return false;
	}

	public static double blendStep(double start, double end, double velocity, double elapsed) {
		double distance = end - start;
		if (distance == 0.0d) {
			return end;
		}
		double t = ArchiveUtils.coerceInDouble(elapsed / 0.12d, 0.0d, 1.0d);
		double slope = ArchiveUtils.coerceInDouble((velocity * 0.12d) / distance, 0.0d, 3.0d);
		double remaining = 1.0d - t;
		// Cubic blend of position and speed: at t=0 it gives start, at t=1 remaining is 0 and it
		// gives end. Slope is the starting speed as a share of the distance, clamped to 0..3;
		// velocity 10 over distance 2 gives slope 0.6.
		return (((slope * t) * remaining * remaining) + ((3.0d - (2.0d * t)) * (t * t))) * distance + start;
	}
}
