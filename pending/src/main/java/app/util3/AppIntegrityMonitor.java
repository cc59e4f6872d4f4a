/*
 * Subclass of m_2 whose factory and load methods return GlideRequestBuilder instead of the base
 * j_2 type, so callers keep the app's builder type without casting. a(Class) is the only method
 * here that constructs a builder, and f() uses it for Drawable. The other load overloads call the
 * superclass and cast its result. w makes sure the options handed upward are always a
 * GlideOptions.
 */
package app.util3;

import Z5.k_2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import c6.g;

import com.bumptech.glide.j_2;
import com.bumptech.glide.m_2;

import java.io.File;

public final class AppIntegrityMonitor extends m_2 {
    @Override
    public final j_2 a(Class cls) {
        // Passes this instance as the second argument, so each builder is bound to the object that
        // created it; the inherited fields a and b are passed through unchanged.
        return new GlideRequestBuilder(this.a, this, cls, this.b);
    }

    @Override
    public final j_2 d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    public final j_2 f() {
        return (GlideRequestBuilder) a(Drawable.class);
    }

    @Override
    public final j_2 q(Drawable drawable) {
        return (GlideRequestBuilder) super.q(drawable);
    }

    @Override
    public final j_2 r(File file) {
        return (GlideRequestBuilder) super.r(file);
    }

    @Override
    public final j_2 s(Integer num) {
        return (GlideRequestBuilder) super.s(num);
    }

    @Override
    public final j_2 t(String str) {
        return (GlideRequestBuilder) super.t(str);
    }

    @Override
    public final void w(g options) {
        // An options object that is already a GlideOptions goes up as it is. Any other g is merged
        // into a new GlideOptions through applyOptions, so the superclass receives the subtype on
        // both paths.
        if (options instanceof GlideOptions) {
            super.w(options);
        } else {
            super.w(new GlideOptions().applyOptions(options));
        }
    }

    public AppIntegrityMonitor(com.bumptech.glide.b_2 glide, Z5.d_2 lifecycle, k_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
