package app.image.option;

import java.security.MessageDigest;

// 配置选项数据更新接口：把选项的键和值写入缓存键摘要
public interface OptionUpdater<T> {

    /**
     * 将选项的键和值写入 {@code messageDigest}。
     *
     * @param key 选项键的字节数组。
     * @param value 选项的值。
     * @param messageDigest 用于计算缓存键的摘要。
     */
    void update(byte[] key, T value, MessageDigest messageDigest);
}
