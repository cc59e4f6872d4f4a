/*
 * Holds the values set for options, keyed by Option, and acts as a cache Key. updateDiskCacheKey
 * feeds each entry to the digest through its option's updater, while equals and hashCode use the
 * whole map. An option with a no-op updater therefore still affects equality but not the disk key.
 */
package app.image.option;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    public final CachedHashCodeArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    // 遍历内部存储的所有 {@link Option} 及其当前值，更新提供的 {@code messageDigest}。
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            Option option = (Option) values.keyAt(i);
            Object value = values.valueAt(i);
            OptionUpdater updater = option.updater;
            // 首次使用时生成并缓存 key 的字节数组
            if (option.keyBytes == null) {
                // Two threads may both encode the key here. The field is volatile, so one array
                // holding the same bytes simply replaces the other.
                option.keyBytes = option.key.getBytes(Key.CHARSET);
            }
            updater.update(option.keyBytes, value, messageDigest);
        }
    }

    // 从 {@link Options} 中检索与给定 {@link Option} 关联的值。如果没有找到，则返回该 {@link Option} 的默认值，可能为 {@code null}。
    @SuppressWarnings("unchecked")
    public <T> T getOptionValue(Option<T> option) {
        // containsKey is checked instead of a null result from get, so an explicitly stored null
        // is returned as null rather than replaced by the default.
        return values.containsKey(option) ? (T) values.get(option) : option.value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
