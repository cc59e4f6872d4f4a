package app.image.option;

import java.io.File;

// 图像文件编码器接口：负责将数据写入目标文件
public interface FileEncoder {

    /**
     * 将数据负载编码到文件。
     *
     * @param data 要写入文件的数据对象。
     * @param file 数据要写入的目标文件。
     * @param options 编码所使用的配置选项。
     * @return 编码是否成功。
     */
    boolean encode(Object data, File file, Options options);
}
