package app.image.option;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reports an image's format and EXIF-style orientation from either a stream or a buffer. The
 * orientation variants also take the pool that parsing uses, so callers must supply one even when
 * only a short header is read.
 */
public interface ImageTypeParser {

    /**
     * 从输入流中解析并返回图像类型。
     *
     * @param is 包含图像数据的输入流。
     * @return 图像类型 ImageType。
     * @throws IOException 如果读取流失败。
     */
    ImageHeaderParser.ImageType getTypeFromStream(InputStream is) throws IOException;

    /**
     * 从 ByteBuffer 中解析并返回图像类型。
     *
     * @param buffer 包含图像数据的 ByteBuffer。
     * @return 图像类型 ImageType。
     * @throws IOException 如果读取 Buffer 失败。
     */
    ImageHeaderParser.ImageType getTypeFromBuffer(ByteBuffer buffer) throws IOException;

    /**
     * 从输入流中解析并返回图像的方向值。
     *
     * @param is         包含图像数据的输入流。
     * @param byteArrayPool 解析时使用的池。
     * @return 图像的方向值。
     * @throws IOException 如果读取流失败。
     */
    int getOrientationFromStream(InputStream is, ArrayPool byteArrayPool)
            throws IOException;

    /**
     * 从 ByteBuffer 中解析并返回图像的方向值。
     *
     * @param buffer        包含图像数据的 ByteBuffer。
     * @param byteArrayPool 解析时使用的池。
     * @return 图像的方向值。
     * @throws IOException 如果读取 Buffer 失败。
     */
    int getOrientationFromBuffer(ByteBuffer buffer, ArrayPool byteArrayPool)
            throws IOException;
}
