package app.image.option;

import java.nio.charset.Charset;
import java.security.MessageDigest;

// 缓存键接口：将自身内容写入 MessageDigest 以生成缓存键
public interface Key {
    /**
     * Shared by implementations to turn strings into digest bytes, so the same key text always
     * yields the same cache key bytes.
     */
    Charset CHARSET = Charset.forName("UTF-8");

    /**
     * 将此对象的内容追加到 {@code messageDigest} 中，用于生成磁盘缓存键。
     *
     *
     * <p><em>必须</em>确保 {@link #equals(Object)} 和 {@link #hashCode()} 的实现也反映了对 {@link
     * MessageDigest} 所做的任何更改。
     *
     * @see Object#hashCode()
     */
    void updateDiskCacheKey(MessageDigest digest);

    /**
     * 比较 {@link Key} 实例的所有代码或数据的使用者也应该实现 {@link Object#equals(Object)} 和 {@link
     * Object#hashCode()}。
     */
    @Override
    boolean equals(Object o);

    /**
     * 比较 {@link Key} 实例的所有代码或数据的使用者也应该实现 {@link Object#equals(Object)} 和 {@link
     * Object#hashCode()}。
     */
    @Override
    int hashCode();
}
