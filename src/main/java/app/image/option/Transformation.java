package app.image.option;

import com.bumptech.glide.load.engine.Resource;

import android.content.Context;

/**
 * Extends Key so every transformation adds to the cache key. Equal transformations must write
 * equal bytes.
 */
public interface Transformation extends Key {

    /**
     * 对提供的资源进行变换，并返回提供的 {@link Resource} 或表示变换结果的新 {@link Resource}。
     *
     * @param context 上下文。
     * @param resource 待变换的 {@link Resource}。
     * @param outWidth 变换后的期望宽度。
     * @param outHeight 变换后的期望高度。
     */
    Resource transform(Context context, Resource resource, int outWidth, int outHeight);
}
