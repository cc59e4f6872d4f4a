/*
 * Rewrites the motion-photo fields of an already parsed XMP object, editing it in place and
 * returning the same object. The two public methods either write values from an XmpInfo or reset
 * the photo to still and drop the version and timestamp. Both then pass the XmpInfo item list to
 * the private overload, which deletes every Container:Directory entry and rebuilds one entry per
 * item. Exceptions during an update are caught and logged, and the partly edited object is still
 * returned.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import android.util.Log;

import androidx.compose.runtime.B0_2;

import com.adobe.xmp.XMPException;
import com.hihonor.mcs.media.datacenter.livephoto.XmpInfo.ContainerItem;
import com.lp.diary.time.lock.feature.location.DiaryDao;

import app.settings.AppSettingsUtils;
import app.diary.importer.CommonUtils;
import xmp.option.NodeOptions;
import xmputil.EditSessionFlags;

import java.util.List;

import xmpcore.NamespaceConstants;
import xmpcore.XmpMetadata;
import xmpcore.XmpSchemaRegistry;

import xmpimpl.XmpMeta;
import xmpimpl.XmpNode;

/**
 * XMP生成
 * 1.根据XmpInfo信息更新xmp
 * 2.移除动态照片xmp
 *
 */
class XmpGenerator {

    private static final String TAG = "MDC_XmpGenerator";

    /**
     * Registry shared by the XMP code. The static block adds the GCamera, Container and Item
     * prefixes, which the paths built below, such as Container:Directory and Item:Mime, are
     * written in.
     */
    private static XmpSchemaRegistry registry = NamespaceConstants.INSTANCE;

    static {
        try {
            // 注册命名空间
            ((DiaryDao) registry).registerNamespace("http://ns.google.com/photos/1.0/camera/", "GCamera");
            ((DiaryDao) registry).registerNamespace("http://ns.google.com/photos/1.0/container/", "Container");
            ((DiaryDao) registry).registerNamespace("http://ns.google.com/photos/1.0/container/item/", "Item");
        } catch (XMPException e) {
            // A failed registration is only logged, and class loading continues.
            Log.e(TAG, "exception   --->   " + e.getMessage());
        }
    }

    public XmpGenerator() {
    }

    /**
     * 移除动态照片xmp
     *
     * @param xmpMeta xmp meta
     * @param xmpInfo xmp info
     * @return remove XMP meta
     */
    public static XmpMetadata removeMotionPhotoXmpMeta(XmpMetadata xmpMeta, XmpInfo xmpInfo) {
        // With no metadata there is nothing to edit, so null is returned as is.
        if (xmpMeta == null) {
            return null;
        }
        // The cast object is the caller's object. If a later step throws, the changes already made
        // stay applied, and that same object is returned at the end.
        try {
            XmpMeta meta = (XmpMeta) xmpMeta;
            // 移除MotionPhoto标记，默认为静态图
            meta.setProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhoto", 0);
            // Only the version and timestamp are deleted here. The trim start and end properties
            // are left as they are.
            meta.deleteProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoVersion");
            meta.deleteProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoPresentationTimestampUs");
            // The directory is rebuilt from xmpInfo's items. If that list is null, the existing
            // directory is kept unchanged.
            return updateXmpMeta(xmpMeta, xmpInfo.getItemList());
        } catch (XMPException e) {
            Log.e(TAG, "removeMotionPhotoXmpMeta exception   --->   " + e.getMessage());
        }
        return xmpMeta;
    }

    /**
     * 根据xmpInfo 更新xmp信息
     *
     * @param xmpInfo xmp info
     * @return xmp meta
     */
    public static XmpMetadata updateXmpMeta(XmpMetadata xmpMeta, XmpInfo xmpInfo) {
        // With no metadata there is nothing to update, so null is returned.
        if (xmpMeta == null) {
            return null;
        }
        try {
            XmpMeta meta = (XmpMeta) xmpMeta;
            // 赋值MotionPhoto
            meta.setProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhoto", xmpInfo.getMotionPhoto());
            // 赋值MotionPhotoVersion
            meta.setProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoVersion",
                    xmpInfo.getMotionPhotoVersion());
            // 赋值关键帧时间戳
            meta.setProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoPresentationTimestampUs",
                    xmpInfo.getMotionPhotoPresentationTimestampUs());
            // Trim values are written as given. createMotionPhotoXmpInfo supplies them already
            // multiplied by 1000; for example, a start of 500 becomes 500000.
            meta.setProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoVideoTrimStartUs",
                    xmpInfo.getVideoStartUs());
            meta.setProperty("http://ns.google.com/photos/1.0/camera/", "MotionPhotoVideoTrimEndUs",
                    xmpInfo.getVideoEndUs());

            // The five properties are set before the directory rebuild, so an exception during the
            // rebuild still leaves them written.
            return updateXmpMeta(xmpMeta, xmpInfo.getItemList());
        } catch (XMPException e) {
            // 打印状态失败信息
            Log.e(TAG, "updateXmpMeta exception   --->   " + e.getMessage());
        }
        return xmpMeta;
    }

    /**
     * Replaces Container:Directory with one struct per list item, holding Mime, Semantic, Length
     * and Padding. Exceptions from the insert loop are not caught here; they reach the public
     * caller, which logs them.
     */
    private static XmpMetadata updateXmpMeta(XmpMetadata xmpMeta, List<ContainerItem> containerItemList) throws XMPException {
        // A null list leaves the directory untouched. An empty list deletes the old entries and
        // adds none.
        if (containerItemList != null) {
            XmpMeta meta = (XmpMeta) xmpMeta;
            int itemSize = meta.countArrayItems();
            // Deletion runs from the highest index down, so removing an entry never shifts an
            // index still to be deleted. For two entries, [2] goes first, then [1].
            for (int i = itemSize; i > 0; i--) {
                // Each deletion has its own try block, so one failure does not stop the rest.
                try {
                    AppSettingsUtils.checkSchemaNamespace("http://ns.google.com/photos/1.0/container/");
                    AppSettingsUtils.checkArrayName("Container:Directory");

                    String itemPath = (i > 0) ? "Container:Directory[" + i + "]" : "Container:Directory[last()]";

                    if (i <= 0 && i != -1) {
                        throw new XMPException("Array index must be larger than zero", 104);
                    }
                    meta.deleteProperty("http://ns.google.com/photos/1.0/container/", itemPath);
                } catch (XMPException e) {
                    //ignore, continue
                }
            }
            // Zero-based position in the list; the XMP index written below is i + 1.
            int i = 0;
            for (ContainerItem containerItem : containerItemList) {
                NodeOptions parseOptions = new NodeOptions();
                // The bit set here lies inside the 0x1e00 mask tested below, so that check passes
                // for these options.
                parseOptions.setOption(1024, true);
                AppSettingsUtils.checkSchemaNamespace("http://ns.google.com/photos/1.0/container/");
                AppSettingsUtils.checkArrayName("Container:Directory");
                // 检查选项，只允许数组形式的标志位
                if ((parseOptions.optionBits & ~0x1e00) != 0) {
                    throw new XMPException("Only array form flags allowed for arrayOptions", 103);
                }
                // 提供一个干净的选项位集，附加到数组中
                parseOptions = EditSessionFlags.normalizeOptions(parseOptions, null);
                //建立XPath表达式，并匹配Container目录
                B0_2 containerDirector = CommonUtils.parseXmpPath("http://ns.google.com/photos/1.0/container/", "Container:Directory");
                // The lookup does not create a node, so an existing directory is reused and must
                // already be an array.
                XmpNode container_node = EditSessionFlags.findNode(meta.root, containerDirector, false, null);
                if (container_node != null) {
                    // Container目录已经存在
                    if (!container_node.getOptions().getOption(512)) {
                        throw new XMPException("The named property is not an array", 102);
                    }
                } else if (parseOptions.getOption(512)) {
                    // 未找到已命名的数组，请使用指定的数组形式创建一个
                    container_node = EditSessionFlags.findNode(meta.root, containerDirector, true, parseOptions);
                    if (container_node == null) {
                        throw new XMPException("Failure creating array node", 102);
                    }
                } else {
                    throw new XMPException("Explicit arrayOptions required to create new array", 103);
                }
                // 插入数组下标为-1
                XmpMeta.insertArrayItem(container_node, -1, null, true);
                // 插入数组item选项
                NodeOptions arrayItemOption = new NodeOptions();
                arrayItemOption.setOption(256, true);
                // 检查节点是否存在
                AppSettingsUtils.checkSchemaNamespace("http://ns.google.com/photos/1.0/container/");
                AppSettingsUtils.checkArrayName("Container:Directory");
                // 根据XMP路径获取节点
                B0_2 directorKey = CommonUtils.parseXmpPath("http://ns.google.com/photos/1.0/container/", "Container:Directory");
                XmpNode container = EditSessionFlags.findNode(meta.root, directorKey, false, null);
                if (container == null) {
                    throw new XMPException("Specified array does not exist", 102);
                }
                // 如果指定的数组不存在，则会抛出异常。
                XmpMeta.insertArrayItem(container, i + 1, arrayItemOption, false);
                //解析 Container:Directory[i]/Container:Item
                String baseKey = "Container:Directory[" + (i + 1) + "]/Container:Item";

                //设置 Container:Directory[i]/Container:Item/Item:Mime 的值为mime
                meta.setStructField(baseKey, "Item:Mime", containerItem.getMimeType());
                // 设置 Container:Directory[i]/Container:Item/Item:Semantic 为semantic
                meta.setStructField(baseKey, "Item:Semantic", containerItem.getSemantic());

                // Length and padding are stored as decimal strings. XmpParser reads them back with
                // Integer.parseInt.
                meta.setStructField(baseKey, "Item:Length", String.valueOf(containerItem.getLength()));

                meta.setStructField(baseKey, "Item:Padding", String.valueOf(containerItem.getPadding()));

                i++;
            }
        }

        // This is the caller's object, now edited.
        return xmpMeta;
    }
}
