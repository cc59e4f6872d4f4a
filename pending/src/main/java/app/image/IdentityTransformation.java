package app.image;

import app.image.option.Transformation2;

import M5.z_2;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation implements Transformation2 {
    public static final IdentityTransformation IDENTITY = new IdentityTransformation();

    public IdentityTransformation() {
    }

    /**
     * Adds nothing to the disk cache key, so the cached entry matches the untransformed resource.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public z_2 transform(Context context, z_2 resource, int outWidth, int outHeight) {
        return resource;
    }
}
