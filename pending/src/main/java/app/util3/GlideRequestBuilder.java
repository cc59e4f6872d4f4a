/*
 * Subclass of j_2 that redeclares the option-chaining and model-loading methods to return
 * GlideRequestBuilder, so a chain of calls keeps the app's type. Instances come from
 * AppIntegrityMonitor.a, which passes itself as the requestManager argument. Most option methods
 * delegate upward and cast. The merge a is routed to K_3, and clone and d_4 are routed to M_3. Q,
 * S and U load their model through V, while R and T call the superclass overloads.
 */
package app.util3;

import K5.g;
import K5.k_2;

import M5.l_2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import c6.f;

import com.bumptech.glide.Priority;
import com.bumptech.glide.j_2;
import com.bumptech.glide.m_2;

import java.io.File;

public final class GlideRequestBuilder extends j_2 {
    @Override
    public final c6.a_2 A(K5.d_2 key) {
        return (GlideRequestBuilder) super.A(key);
    }

    @Override
    public final c6.a_2 B() {
        return (GlideRequestBuilder) super.B();
    }

    @Override
    public final c6.a_2 C(Resources.Theme theme) {
        return (GlideRequestBuilder) super.C(theme);
    }

    @Override
    public final c6.a_2 D(k_2 transformation) {
        // Calls E with true, as GlideOptions.D does. The cast succeeds only if E returns this
        // builder type.
        return (GlideRequestBuilder) E(transformation, true);
    }

    @Override
    public final c6.a_2 H(k_2[] transformations) {
        return (GlideRequestBuilder) super.H(transformations);
    }

    @Override
    public final c6.a_2 I() {
        return (GlideRequestBuilder) super.I();
    }

    @Override
    public final j_2 J(f listener) {
        return (GlideRequestBuilder) super.J(listener);
    }

    @Override
    public final j_2 K_3(c6.a_2 options) {
        return (GlideRequestBuilder) super.K_3(options);
    }

    @Override
    public final j_2 M_3() {
        return (GlideRequestBuilder) super.M_3();
    }

    @Override
    public final j_2 P(f listener) {
        return (GlideRequestBuilder) super.P(listener);
    }

    @Override
    public final j_2 Q(J5.d_2 model) {
        // Q, S and U all hand their model to V instead of their superclass overloads, so a J5.d_2,
        // a File and a String share one loading path.
        return (GlideRequestBuilder) V(model);
    }

    @Override
    public final j_2 R(Drawable drawable) {
        return (GlideRequestBuilder) super.R(drawable);
    }

    @Override
    public final j_2 S(File file) {
        return (GlideRequestBuilder) V(file);
    }

    @Override
    public final j_2 T(Integer num) {
        return (GlideRequestBuilder) super.T(num);
    }

    @Override
    public final j_2 U(String str) {
        return (GlideRequestBuilder) V(str);
    }

    @Override
    public final c6.a_2 a(c6.a_2 options) {
        // The options merge a goes to super.K_3, the same call that K_3 makes. Merging through
        // either name therefore gives the same result.
        return (GlideRequestBuilder) super.K_3(options);
    }

    @Override
    public final c6.a_2 c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    public final Object clone() {
        // Both clone and d_4 return super.M_3, which is the same copy that M_3 itself returns.
        return (GlideRequestBuilder) super.M_3();
    }

    @Override
    public final c6.a_2 d_4() {
        return (GlideRequestBuilder) super.M_3();
    }

    @Override
    public final c6.a_2 e(Class cls) {
        return (GlideRequestBuilder) super.e(cls);
    }

    @Override
    public final c6.a_2 f(l_2 strategy) {
        return (GlideRequestBuilder) super.f(strategy);
    }

    @Override
    public final c6.a_2 g(T5.l_2 strategy) {
        // Stores the strategy under T5.l_2.g_2 through this class's own z, the same way
        // GlideOptions.g does.
        return (GlideRequestBuilder) z(T5.l_2.g_2, strategy);
    }

    @Override
    public final c6.a_2 h(int i) {
        return (GlideRequestBuilder) super.h(i);
    }

    @Override
    public final c6.a_2 i() {
        return (GlideRequestBuilder) super.i();
    }

    @Override
    public final c6.a_2 m() {
        // Sets the inherited flag o and returns this same builder without calling the superclass.
        o = true;
        return this;
    }

    @Override
    public final c6.a_2 n() {
        return (GlideRequestBuilder) super.n();
    }

    @Override
    public final c6.a_2 o() {
        return (GlideRequestBuilder) super.o();
    }

    @Override
    public final c6.a_2 p() {
        return (GlideRequestBuilder) super.p();
    }

    @Override
    public final c6.a_2 r() {
        // r takes no size and asks super.s for 400 by 400, so calling r() gives the same result as
        // calling s(400, 400).
        return (GlideRequestBuilder) super.s(400, 400);
    }

    @Override
    public final c6.a_2 s(int width, int height) {
        return (GlideRequestBuilder) super.s(width, height);
    }

    @Override
    public final c6.a_2 u() {
        return (GlideRequestBuilder) super.u();
    }

    @Override
    public final c6.a_2 v(Priority priority) {
        return (GlideRequestBuilder) super.v(priority);
    }

    @Override
    public final c6.a_2 z(g option, Object obj) {
        return (GlideRequestBuilder) super.z(option, obj);
    }

    public GlideRequestBuilder(com.bumptech.glide.b_2 glide, m_2 requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }
}
