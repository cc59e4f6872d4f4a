/*
 * Provides static file and stream helpers for the live-photo code. They check LivePhoto inputs,
 * create, check and delete files, and copy input streams into files or output streams. The copy
 * overloads taking a File open a FileOutputStream and delegate to the stream-to-stream copy, which
 * always closes the input stream and returns the number of bytes written, or -1 when an argument
 * is null.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

class Utils {

    private static final String TAG = "MDC_Utils";

    public Utils() {
        // Empty
    }

    /**
     * 安静关闭
     */
    public static void closeSilently(Closeable closeable) {
        // 对象不为null时关闭资源
        if (closeable != null) {
            // Throwable is caught, so any failure from close ends as a warning.
            try {
                // 关闭可关闭对象
                closeable.close();
            } catch (Throwable t) {
                // 捕获异常，不进行处理
                Log.w(TAG, "close fail.");
            }
        }
    }

    /**
     * 校验参数是否符合要求
     */
    public static boolean validateParameters(LivePhoto livePhoto) {
        // 判断入参是否有效
        if (livePhoto == null) {
            // Null inputs throw, a duration of zero or less returns false, and out-of-range frame
            // index and start are corrected on the passed object.
            throw new NullPointerException("input param is invalid");
        }
        // 判断LivePhoto里面的参数
        if (livePhoto.getPhoto() == null || livePhoto.getVideo() == null) {
            throw new NullPointerException("LivePhoto param is invalid");
        }
        // 判断视频时长
        if (livePhoto.getDuration() <= 0L) {
            Log.w(TAG, "LivePhoto duration is invalid");
            // 视频时长小于等于0,则返回合成失败
            return false;
        }
        // 判断关键帧索引
        if (livePhoto.getFrameIndex() < 0) {
            // Negative values are clamped to 0 by mutating the caller's LivePhoto.
            livePhoto.setFrameIndex(0);
        }
        // 判断起始时间
        if (livePhoto.getStart() < 0L) {
            livePhoto.setStart(0L);
        }
        // 返回合成校验成功
        return true;
    }

    /**
     * 检验文件是否有效
     */
    public static boolean validateFile(File file) throws IOException {
        // 判断文件是否有效
        if (file == null) {
            throw new NullPointerException("input param is invalid");
        }
        // 判断文件存在与否以及文件创建是否成功
        if (!file.exists() && !file.createNewFile()) {
            // 打印文件不存在，新建文件失败
            Log.w(TAG, "file not exits, createNewFile fail");
            // createNewFile can also throw IOException, which is passed to the caller rather than
            // returning false.
            return false;
        }
        // 返回校验成功
        return true;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            try {
                // Deletion failures are only logged.
                Files.deleteIfExists(file.toPath());
            } catch (IOException e) {
                Log.w(TAG, "delete fail:" + e.getMessage());
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String filePath) {
        // A null or empty path is ignored.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                Files.deleteIfExists(Paths.get(filePath));
            } catch (IOException e) {
                Log.w(TAG, "delete fail:" + e.getMessage());
            }
        }
    }

    /**
     * 创建临时文件
     */
    public static File createTmpFile() {
        try {
            // Creates the file in the default temp directory with a generated name ending in
            // ".tmp". Callers must handle a null return on failure.
            Path path = Files.createTempFile(null, ".tmp");
            return new File(path.toString());
        } catch (IOException e) {
            Log.w(TAG, "createTmpFile fail:" + e.getMessage());
        }
        return null;
    }

    /**
     * 保存输入流数据到文件中
     */
    public static long saveInputStreamToFile(InputStream is, File outFile) throws IOException {
        if (is != null && outFile != null) {
            // try-with-resources closes the file stream, and the delegate closes the input stream.
            try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                return saveInputStreamToFile(is, fileOutputStream);
            }
        }
        return -1;
    }

    /**
     * 以追加或覆盖方式保存输入流数据到文件中
     */
    public static long saveInputStreamToFile(InputStream is, File outFile, boolean append) throws IOException {
        if (is != null && outFile != null) {
            // With append true, new bytes follow the file's existing content; with false, the file
            // is overwritten.
            try (FileOutputStream fileOutputStream = new FileOutputStream(outFile, append)) {
                return saveInputStreamToFile(is, fileOutputStream);
            }
        }
        return -1;
    }

    /**
     * 保存文件后面一段数据
     */
    public static long saveTailInputStreamToFile(InputStream is, OutputStream os, int length) throws IOException {
        // Uses available() as the remaining length, so the result is right only when the stream
        // reports all of its remaining bytes.
        if (is == null || os == null || length > is.available()) {
            return -1;
        }
        // 需要跳过的长度
        int skipTotal = is.available() - length;
        long skipped = MediaUtils.skipStream(is, skipTotal);
        if (skipped != skipTotal) {
            Log.e(TAG, "saveTailInputStreamToFile skip error,skip: " + skipped + ", should: " + skipTotal);
            // A short skip returns 0, which is distinct from the -1 returned for invalid
            // arguments.
            return 0;
        }
        return saveInputStreamToFile(is, os);
    }

    /**
     * 保存输入流数据到输出流中
     */
    public static long saveInputStreamToFile(InputStream is, OutputStream os) throws IOException {
        if (is == null || os == null) {
            if (is != null) {
                // The input is closed even when only the output stream is null.
                is.close();
            }
            return -1;
        }
        try {
            byte[] buffer = new byte[32 * 1024];
            int count;
            long writedLen = 0L;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
                writedLen += count;
            }
            // This is the total number of bytes copied, and 0 for an empty stream. The output
            // stream is left open for the caller.
            return writedLen;
        } finally {
            is.close();
        }
    }
}
