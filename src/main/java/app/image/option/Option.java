/*
 * A typed option whose identity is only its key string. Equality and hashing ignore the default
 * value and the updater, so two options with the same key take the same slot in an Options map.
 * The updater writes the key bytes and the value into a cache digest. keyBytes is filled lazily by
 * Options.
 */
package app.image.option;

import android.text.TextUtils;


// 配置选项封装类：用于存储配置选项的键、默认值以及更新器
public final class Option<T> {
    // 默认更新器
    public static final OptionUpdater<Object> DEFAULT_UPDATER =
            (keyBytes, value, messageDigest) -> { };

    // 配置选项的唯一标识符
    public final String key;
    // 选项的默认值
    public final T value;
    // 用于把键和值写入缓存键摘要的更新器
    public final OptionUpdater<T> updater;
    // key的字节数组缓存，以避免每次更新时都进行字符串到字节数组的转换
    public volatile byte[] keyBytes;

    // 构造函数，创建一个指定key、默认值和更新器的选项
    public Option(String key, T defaultValue, OptionUpdater<T> updater) {
        // Null and empty keys are rejected because the key is the whole identity used by equals
        // and hashCode.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.key = key;
        this.value = defaultValue;
        this.updater = updater;
    }

    // 静态工厂方法，使用默认更新器创建选项实例
    public static <T> Option<T> of(T value, String key) {
        // The value comes before the key in this factory. The default updater does nothing, so
        // options made here add nothing to the disk cache key.
        return new Option<>(key, value, (OptionUpdater<T>) (OptionUpdater<?>) DEFAULT_UPDATER);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }
}
