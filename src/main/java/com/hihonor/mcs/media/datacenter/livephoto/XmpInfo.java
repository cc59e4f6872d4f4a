/*
 * Holds motion-photo XMP values: the flag, version, key-frame timestamp, video trim range, video
 * length and the container item list. XmpParser fills these values from metadata and XmpGenerator
 * writes them back. createMotionPhotoXmpInfo builds a fresh instance for a new photo, with a
 * Primary image item followed by the video item.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import java.util.ArrayList;
import java.util.List;

/**
 * XMP信息
 *
 */
final class XmpInfo {

    private int motionPhoto;

    private int motionPhotoVersion;

    /**
     * The value -1 means no key-frame timestamp; this is also XmpParser's default when the
     * property is missing.
     */
    private long motionPhotoPresentationTimestampUs = -1L;

    private long videoStartUs = 0L;

    /**
     * Default trim end of 1000000, which also matches the parser's default.
     */
    private long videoEndUs = 1000000L;

    /**
     * Length taken from a video directory item when parsing, or fullVideoLength when created.
     */
    private int motionPhotoVideoLength;

    private List<ContainerItem> itemList;

    public XmpInfo() {
    }

    public List<ContainerItem> getItemList() {
        return itemList;
    }

    public int getMotionPhoto() {
        return motionPhoto;
    }

    /**
     * Returns the padding of the first item whose semantic is "MotionPhoto", or 0 when there is no
     * list or no such item.
     */
    public int getMotionPhotoPadding() {
        if (itemList == null) {
            return 0;
        }
        for (ContainerItem item : itemList){
            if ("MotionPhoto".equals(item.getSemantic())){
                return item.getPadding();
            }
        }
        return 0;
    }

    public long getMotionPhotoPresentationTimestampUs() {
        return motionPhotoPresentationTimestampUs;
    }

    public int getMotionPhotoVersion() {
        return motionPhotoVersion;
    }

    public int getMotionPhotoVideoLength() {
        return motionPhotoVideoLength;
    }

    public long getVideoEndUs() {
        return videoEndUs;
    }

    public long getVideoStartUs() {
        return videoStartUs;
    }

    public void setItemList(List<ContainerItem> itemList) {
        this.itemList = itemList;
    }

    public void setMotionPhoto(int motionPhoto) {
        this.motionPhoto = motionPhoto;
    }

    public void setMotionPhotoPresentationTimestampUs(long motionPhotoPresentationTimestampUs) {
        this.motionPhotoPresentationTimestampUs = motionPhotoPresentationTimestampUs;
    }

    public void setMotionPhotoVersion(int motionPhotoVersion) {
        this.motionPhotoVersion = motionPhotoVersion;
    }

    public void setMotionPhotoVideoLength(int motionPhotoVideoLength) {
        this.motionPhotoVideoLength = motionPhotoVideoLength;
    }

    public void setVideoEndUs(long videoEndUs) {
        this.videoEndUs = videoEndUs;
    }

    public void setVideoStartUs(long videoStartUs) {
        this.videoStartUs = videoStartUs;
    }

    /**
     * Times are multiplied by 1000 into long. For example, start 500, duration 3000 and frame
     * index 1500 give a start of 500000, an end of 3500000 and a timestamp of 1500000. A negative
     * frame index stores -1.
     */
    public static XmpInfo createMotionPhotoXmpInfo(int startPositionUs, int durationUs, int frameIndexMs, String videoMime, int fullVideoLength) {
        XmpInfo xmpInfo = new XmpInfo();
        xmpInfo.setMotionPhoto(1);
        xmpInfo.setMotionPhotoVersion(1);

        if (frameIndexMs < 0) {
            xmpInfo.setMotionPhotoPresentationTimestampUs(-1);
        } else {
            xmpInfo.setMotionPhotoPresentationTimestampUs(frameIndexMs * 1000L);
        }
        xmpInfo.setMotionPhotoVideoLength(fullVideoLength);
        xmpInfo.setVideoStartUs(startPositionUs * 1000L);
        xmpInfo.setVideoEndUs((startPositionUs + durationUs) * 1000L);

        List<ContainerItem> list = new ArrayList<>();
        // List order sets directory order, so the image becomes Container:Directory[1] and the
        // video becomes [2].
        list.add(new ContainerItem("image/jpeg", "Primary", 0, 0));
        list.add(new ContainerItem(videoMime, "MotionPhoto", fullVideoLength, 0));
        xmpInfo.setItemList(list);

        return xmpInfo;
    }

    /**
     * One Container:Directory entry: a MIME type, a semantic, and a length and padding written as
     * decimal strings.
     */
    public static final class ContainerItem {

        private String mimeType;

        private String semantic;

        /**
         * Length and padding stay 0 when the parser finds no value.
         */
        private int length = 0;

        private int padding = 0;

        public ContainerItem(String mimeType, String semantic, int length, int padding) {
            this.mimeType = mimeType;
            this.semantic = semantic;
            this.length = length;
            this.padding = padding;
        }

        public ContainerItem() {

        }

        public int getLength() {
            return length;
        }

        public String getMimeType() {
            return mimeType;
        }

        public int getPadding() {
            return padding;
        }

        public String getSemantic() {
            return semantic;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public void setPadding(int padding) {
            this.padding = padding;
        }

        public void setSemantic(String semantic) {
            this.semantic = semantic;
        }
    }
}
