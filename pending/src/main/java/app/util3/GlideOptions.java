/*
 * Subclass of the options type g that redeclares each chaining method to return GlideOptions,
 * casting whatever the superclass returns. Most methods delegate straight upward. D goes through E
 * with true, and g stores its strategy through z under the key T5.l_2.g_2. clone and d_4 both use
 * super.d_4. applyOptions is what AppIntegrityMonitor.w uses to turn a plain g into this type.
 */
package app.util3;

import K5.k_2;

import M5.l_2;

import android.content.res.Resources;

import c6.g;

import com.bumptech.glide.Priority;

public final class GlideOptions extends g {
    @Override
    public final c6.a_2 A(K5.d_2 key) {
        return (GlideOptions) super.A(key);
    }

    @Override
    public final c6.a_2 B() {
        return (GlideOptions) super.B();
    }

    @Override
    public final c6.a_2 C(Resources.Theme theme) {
        return (GlideOptions) super.C(theme);
    }

    @Override
    public final c6.a_2 D(k_2 transformation) {
        // Calls E with a second argument of true instead of super.D. Because the result is cast, E
        // must return a GlideOptions, or a ClassCastException follows.
        return (GlideOptions) E(transformation, true);
    }

    @Override
    public final c6.a_2 H(k_2[] transformations) {
        return (GlideOptions) super.H(transformations);
    }

    @Override
    public final c6.a_2 I() {
        return (GlideOptions) super.I();
    }

    public final GlideOptions applyOptions(g options) {
        // Merges the given options into this instance through super.a and returns the result typed
        // as GlideOptions. AppIntegrityMonitor.w calls it on a newly constructed GlideOptions.
        return (GlideOptions) super.a(options);
    }

    @Override
    public final c6.a_2 a(c6.a_2 options) {
        return (GlideOptions) super.a(options);
    }

    @Override
    public final c6.a_2 b() {
        return (GlideOptions) super.b();
    }

    @Override
    public final Object clone() {
        // Uses super.d_4 rather than Object.clone, so clone and d_4 share one copy path.
        return (GlideOptions) super.d_4();
    }

    @Override
    public final c6.a_2 d_4() {
        return (GlideOptions) super.d_4();
    }

    @Override
    public final c6.a_2 e(Class cls) {
        return (GlideOptions) super.e(cls);
    }

    @Override
    public final c6.a_2 f(l_2 strategy) {
        return (GlideOptions) super.f(strategy);
    }

    @Override
    public final c6.a_2 g(T5.l_2 strategy) {
        // Stores the strategy as an option value under T5.l_2.g_2 through z, which this class also
        // overrides, instead of calling super.g.
        return (GlideOptions) z(T5.l_2.g_2, strategy);
    }

    @Override
    public final c6.a_2 h(int i) {
        return (GlideOptions) super.h(i);
    }

    @Override
    public final c6.a_2 j(long j) {
        throw null;
    }

    @Override
    public final c6.a_2 m() {
        // Sets the inherited flag o directly and returns this same instance without calling the
        // superclass.
        o = true;
        return this;
    }

    @Override
    public final c6.a_2 n() {
        return (GlideOptions) super.n();
    }

    @Override
    public final c6.a_2 o() {
        return (GlideOptions) super.o();
    }

    @Override
    public final c6.a_2 p() {
        return (GlideOptions) super.p();
    }

    @Override
    public final c6.a_2 s(int width, int height) {
        return (GlideOptions) super.s(width, height);
    }

    @Override
    public final c6.a_2 u() {
        return (GlideOptions) super.u();
    }

    @Override
    public final c6.a_2 v(Priority priority) {
        return (GlideOptions) super.v(priority);
    }

    @Override
    public final c6.a_2 z(K5.g option, Object obj) {
        return (GlideOptions) super.z(option, obj);
    }
}
