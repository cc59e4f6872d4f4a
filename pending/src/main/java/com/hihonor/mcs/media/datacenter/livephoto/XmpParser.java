/*
 * Reads XMP packets from EXIF data or from a JPEG XMP section, and turns their GCamera and
 * Container properties into an XmpInfo. Both entry points go through parseMotionPhotoXmpData,
 * which fills in defaults for absent properties and reads each directory entry with
 * parserContainerItem. For a raw section, isXmpSection checks the 29-byte identifier header, and
 * getXMPContentEnd trims trailing bytes before parsing. setXmpStr goes the other way and stores an
 * XMP string into a file's EXIF data. Failures are logged and end in null rather than an
 * exception.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import cloud.alvania.MultiCallback;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.adobe.xmp.XMPException;
import com.hihonor.mcs.media.datacenter.livephoto.XmpInfo.ContainerItem;
import com.lp.diary.time.lock.feature.location.DiaryDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import xmpcore.NamespaceConstants;
import xmpcore.XmpMetadata;
import xmpcore.XmpSchemaRegistry;

import xmpimpl.XmpMeta;

/**
 * XMP解析
 * 1.解析Exif中XMP字段信息
 * 2.从XMP中解析动态照片信息
 * 3.更新xmp中动态照片相关信息
 *
 */
class XmpParser {

    private static final String TAG = "MDC_XmpParser";

    /**
     * Namespace registry, registered with the same three prefixes as XmpGenerator, so prefixed
     * paths resolve whichever class loads first.
     */
    private static XmpSchemaRegistry registry = NamespaceConstants.INSTANCE;

    static {
        try {
            // 注册命名空间
            ((DiaryDao) registry).registerNamespace("http://ns.google.com/photos/1.0/camera/", "GCamera");
            ((DiaryDao) registry).registerNamespace("http://ns.google.com/photos/1.0/container/", "Container");
            ((DiaryDao) registry).registerNamespace("http://ns.google.com/photos/1.0/container/item/", "Item");

        } catch (XMPException e) {
            Log.e(TAG, "exception   --->   " + e.getMessage());
        }
    }

    public XmpParser() {
    }

    /**
     * Returns null for a null stream, a missing or empty XMP tag, an IO or XMP parse error, or a
     * failed motion-photo parse. Otherwise it returns only the XmpInfo half of the parse result.
     */
    public static XmpInfo getXmpInfo(InputStream inputStream) {
        String xmpData;
        try {
            // 判断输入流是否为null,是则返回null
            if (inputStream == null) {
                return null;
            }

            // Reading the EXIF data can throw IOException, which ends in the log and a null
            // return.
            ExifInterface exifInterface = new ExifInterface(inputStream);

            xmpData = exifInterface.getAttribute(ExifInterface.TAG_XMP);

            if (!TextUtils.isEmpty(xmpData)) {
                // The XMP string is encoded as UTF-8 bytes, because the parser takes a byte array.
                XmpMetadata xmpMeta = NamespaceConstants.parse(xmpData.getBytes(StandardCharsets.UTF_8));
                Pair<XmpMetadata, XmpInfo> pair = parseMotionPhotoXmpData(xmpMeta);
                if (pair != null) {
                    return pair.second;
                }
            }
        } catch (IOException | XMPException e) {
            Log.e(TAG, "getXmpInfo error:" + e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the XMP tag in the file's EXIF data and saves the file. A null file is ignored, and
     * IO failures are only logged.
     */
    public static void setXmpStr(File file, String xmpInfoData) {
        if (file == null) {
            return;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(file);
            exifInterface.setAttribute(ExifInterface.TAG_XMP, xmpInfoData);
            exifInterface.saveAttributes();
        } catch (IOException e) {
            Log.w(TAG, "setXmpInfo error:" + e.getMessage());
        }
    }

    /**
     * parse google xmp section data.
     * @param e1Section jpeg exif xmp 信息
     * @return Xmp meta and XmpInfo
     */
    public static Pair<XmpMetadata, XmpInfo> parseFromSection(JpegSection e1Section) {
        // Returns null when the section does not start with the XMP identifier or fails to parse.
        XmpMetadata xmpMeta = getXmpMeta(e1Section);
        if (xmpMeta == null) {
            return null;
        }
        return parseMotionPhotoXmpData(xmpMeta);
    }

    /**
     * Builds an XmpInfo from the parsed metadata and returns it paired with the metadata. Any
     * XMPException or non-numeric value, in any field, makes the whole result null.
     */
    private static Pair<XmpMetadata, XmpInfo> parseMotionPhotoXmpData(XmpMetadata xmpMeta) {
        try {
            XmpInfo xmpInfo = new XmpInfo();

            XmpMeta meta = (XmpMeta) xmpMeta;
            MultiCallback motionPhotoProperty = meta.getProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhoto");
            String motionPhotoPropertyValue;
            
            // Each absent property keeps a default that matches XmpInfo's field initializers: 0,
            // 0, -1, 0 and 1000000.
            int motionPhotoType = 0;
            if (motionPhotoProperty != null && (motionPhotoPropertyValue = motionPhotoProperty.getValueText()) != null) {
                motionPhotoType = Integer.parseInt(motionPhotoPropertyValue);
            }
            // MotionPhotoVersion
            MultiCallback motionPhotoVersionProperty = meta.getProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoVersion");
            String motionPhotoVersionPropertyValue;
            int motionPhotoVersion = 0;
            if (motionPhotoVersionProperty != null && (motionPhotoVersionPropertyValue = motionPhotoVersionProperty.getValueText()) != null) {
                motionPhotoVersion = Integer.parseInt(motionPhotoVersionPropertyValue);
            }

            // MotionPhotoPresentationTimestampUs
            MultiCallback motionPhotoPresentationTimestampUsProperty = meta.getProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoPresentationTimestampUs");
            String motionPhotoPresentationTimestampUsPropertyValue;
            // The value -1 marks that no key-frame timestamp is present.
            long motionPhotoPresentationTimestampUs = -1;
            if (motionPhotoPresentationTimestampUsProperty != null && (motionPhotoPresentationTimestampUsPropertyValue = motionPhotoPresentationTimestampUsProperty.getValueText()) != null) {
                motionPhotoPresentationTimestampUs = Long.parseLong(motionPhotoPresentationTimestampUsPropertyValue);
            }

            // MotionPhotoVideoTrimStartUs
            MultiCallback motionPhotoVideoTrimStartUsProperty = meta.getProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoVideoTrimStartUs");
            String motionPhotoVideoTrimStartUsPropertyValue;
            long motionPhotoVideoTrimStartUs = 0L;
            if (motionPhotoVideoTrimStartUsProperty != null && (motionPhotoVideoTrimStartUsPropertyValue = motionPhotoVideoTrimStartUsProperty.getValueText()) != null) {
                motionPhotoVideoTrimStartUs = Long.parseLong(motionPhotoVideoTrimStartUsPropertyValue);
            }

            // MotionPhotoVideoTrimEndUs
            MultiCallback motionPhotoVideoTrimEndUsProperty = meta.getProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoVideoTrimEndUs");
            String motionPhotoVideoTrimEndUsPropertyValue;
            long motionPhotoVideoTrimEndUs = 1000000L;
            if (motionPhotoVideoTrimEndUsProperty != null && (motionPhotoVideoTrimEndUsPropertyValue = motionPhotoVideoTrimEndUsProperty.getValueText()) != null) {
                motionPhotoVideoTrimEndUs = Long.parseLong(motionPhotoVideoTrimEndUsPropertyValue);
            }

            xmpInfo.setMotionPhoto(motionPhotoType);
            xmpInfo.setMotionPhotoVersion(motionPhotoVersion);
            xmpInfo.setMotionPhotoPresentationTimestampUs(motionPhotoPresentationTimestampUs);
            xmpInfo.setVideoStartUs(motionPhotoVideoTrimStartUs);
            xmpInfo.setVideoEndUs(motionPhotoVideoTrimEndUs);

            // Container:Directory
            int directoryProperty = meta.countArrayItems();
            if (directoryProperty > 0) {
                List<ContainerItem> dataList = new ArrayList<>();
                for (int i = 0; i < directoryProperty; i++) {
                    ContainerItem containerItem = parserContainerItem(meta, i);
                    // If several items have a video MIME type, the last one's length wins.
                    if (containerItem.getMimeType().startsWith("video")) {
                        xmpInfo.setMotionPhotoVideoLength(containerItem.getLength());
                    }
                    dataList.add(containerItem);
                }
                // When the directory has no entries, itemList stays null.
                xmpInfo.setItemList(dataList);
            }
            return new Pair<>(meta, xmpInfo);
        } catch (XMPException | NumberFormatException e) {
            Log.e(TAG, "parseMotionPhotoXmpData exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads one directory entry at XMP index i + 1. Missing fields stay empty strings or 0.
     */
    private static ContainerItem parserContainerItem(XmpMetadata xmpMeta, int i) {
        ContainerItem containerItem = new ContainerItem();
        try {
            String itemPath = "Container:Directory[" + (i + 1) + "]/Container:Item";
            String mime = "";
            XmpMeta meta = (XmpMeta) xmpMeta;
            MultiCallback getContainerItemProperty = meta.getStructField(itemPath, "Item:Mime");
            // If the property is absent, mime keeps "". If it is present with null text, mime is
            // set back to "".
            if (getContainerItemProperty != null && (mime = getContainerItemProperty.getValueText()) == null) {
                mime = "";
            }
            containerItem.setMimeType(mime);
            String semantic = "";
            getContainerItemProperty = meta.getStructField(itemPath, "Item:Semantic");
            if (getContainerItemProperty != null && (semantic = getContainerItemProperty.getValueText()) == null) {
                semantic = "";
            }
            containerItem.setSemantic(semantic);

            int length = 0;
            getContainerItemProperty = meta.getStructField(itemPath, "Item:Length");
            if (getContainerItemProperty != null) {
                String lengthStr = getContainerItemProperty.getValueText();
                if (lengthStr != null) {
                    // NumberFormatException is not caught here. It reaches
                    // parseMotionPhotoXmpData, which then returns null for the whole parse.
                    length = Integer.parseInt(lengthStr);
                }
            }
            containerItem.setLength(length);

            int padding = 0;
            getContainerItemProperty = meta.getStructField(itemPath, "Item:Padding");
            if (getContainerItemProperty != null) {
                String paddingStr = getContainerItemProperty.getValueText();
                if (paddingStr != null) {
                    padding = Integer.parseInt(paddingStr);
                }
            }
            containerItem.setPadding(padding);
        } catch (XMPException e) {
            // An XMPException returns the item with only the fields set before the failure.
            Log.w(TAG, "parserContainerItem fail: " + e.getMessage());
        }
        return containerItem;
    }

    private static XmpMetadata getXmpMeta(JpegSection jpegSection) {
        if (!isXmpSection(jpegSection.getData())) {
            return null;
        }
        int xmpSectionDataPayloadLength;
        try {
            // 跳过29字节的XMP标识头
            xmpSectionDataPayloadLength = getXMPContentEnd(jpegSection.getData());
            // The payload is the bytes between the header and the content end. For example, a
            // content end of 1029 gives 1000 bytes copied from offset 29.
            byte[] payload = new byte[(xmpSectionDataPayloadLength - 29)];
            System.arraycopy(jpegSection.getData(), 29, payload, 0,
                    xmpSectionDataPayloadLength - 29);
            return NamespaceConstants.parse(payload);
        } catch (XMPException e) {
            Log.w(TAG, "getXmpMeta exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Accepts only 29 to 65502 bytes whose first 29 bytes, decoded as UTF-8, match the XMP
     * namespace identifier plus its NUL, ignoring case.
     */
    public static final boolean isXmpSection(byte[] data) {
        if (data.length >= 29 && data.length <= 65502) {
            byte[] bugCheckBytes = new byte[29];
            System.arraycopy(data, 0, bugCheckBytes, 0, 29);
            return "http://ns.adobe.com/xap/1.0/\0".equalsIgnoreCase(new String(bugCheckBytes, Charset.forName("UTF-8")));
        }
        return false;
    }

    /**
     * Scans backwards for the last '>' that does not close a "?>" and returns the index just after
     * it. For data ending "</x:xmpmeta><?xpacket end='w'?>  ", the "?>" is skipped, so the end
     * falls right after "</x:xmpmeta>". If no such '>' is found, the full length is returned.
     */
    private static int getXMPContentEnd(byte[] data) {
        for (int i = data.length - 1; 1 <= i; i--) {
            if (data[i] == '>' && data[i - 1] != '?') {
                return i + 1;
            }
        }
        return data.length;
    }
}
