package app.image.option;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

// 资源解码器接口：负责将输入数据解码为 Resource 对象
public interface ResourceDecoder<T, Z> {

    /**
     * 如果此 {@code ResourceDecoder} 能够解码给定的源，则返回 true。
     *
     * @param source 输入数据。
     * @param options 加载和解码数据所用的选项。
     * @return 如果此 {@code ResourceDecoder} 能够解码该源，则返回 true。
     */
    boolean handles(T source, Options options) throws IOException;

    // 从源解码数据，返回一个表示解码输出的 {@link Resource}
    Resource decode(
            T source, int width, int height, Options options) throws IOException;
}
