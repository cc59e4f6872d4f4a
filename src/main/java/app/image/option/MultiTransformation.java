/*
 * Composes several transformations into one. transform passes the resource through each of them in
 * order and recycles intermediate results. The disk cache key, equality and hash are all taken
 * from the ordered list, so instances with the same transformations in the same order act as the
 * same cache key.
 */
package app.image.option;

import com.bumptech.glide.load.engine.Resource;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

// 多重图像变换处理器：用于将多个纹理变换操作串联执行
public final class MultiTransformation implements Transformation {
    /**
     * A fixed-size list backed by the constructor's array; its order decides both the output and
     * the cache key.
     */
    public final List<Transformation> transformations;

    // 构造函数，接受一个或多个变换实例，并存储为列表
    public MultiTransformation(Transformation... transformations) {
        if (transformations.length == 0) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformations);
    }

    // 遍历所有包含的变换，更新磁盘缓存键
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Every transformation writes into the same digest in list order, so swapping two entries
        // produces a different key.
        for (Transformation transformation : transformations) {
            transformation.updateDiskCacheKey(messageDigest);
        }
    }

    // 依次对资源执行所有包含的变换，每次变换的输出作为下一次变换的输入
    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        Resource previous = resource;
        // 遍历执行每一个变换
        for (Transformation transformation : transformations) {
            // 执行当前变换
            Resource transformed = transformation.transform(context, previous, outWidth, outHeight);
            // 如果当前变换生成了新的资源，则回收上一个中间资源。不回收初始资源，也不回收与本次结果相同的资源。
            if (previous != null
                    && !previous.equals(resource)
                    && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }

        // Example with A then B: A returns a, and the input is not recycled because it equals
        // resource. B then returns b, and a is recycled unless b equals a. b is returned.
        return previous;
    }

    // 比较两个 MultiTransformation 实例，比较包含的变换列表
    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation other = (MultiTransformation) o;
            return transformations.equals(other.transformations);
        }
        return false;
    }

    // 返回包含的变换列表的哈希码，用于哈希表查找
    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
