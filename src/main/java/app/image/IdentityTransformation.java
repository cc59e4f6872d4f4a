/*
 * Leaves images unchanged: transform returns the given resource as it is and adds nothing to the
 * disk cache key, and IDENTITY provides one shared instance.
 */
package app.image;

import app.image.option.Transformation;

import com.bumptech.glide.load.engine.Resource;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation implements Transformation {
    public static final IdentityTransformation IDENTITY = new IdentityTransformation();

    public IdentityTransformation() {
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        return resource;
    }
}
