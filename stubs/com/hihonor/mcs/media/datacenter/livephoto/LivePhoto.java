// Stands in for the Honor MediaData Kit's LivePhoto (com.hihonor.mcs:media-datacenter, a vendor SDK
// no registry serves): the still, the video and the frame data of one Live photo to encode.
package com.hihonor.mcs.media.datacenter.livephoto;

import java.io.InputStream;

public class LivePhoto {
    private InputStream photo;
    private InputStream video;
    private long start;
    private long duration;
    private int frameIndex;

    public InputStream getPhoto() { return photo; }
    public void setPhoto(InputStream photo) { this.photo = photo; }
    public InputStream getVideo() { return video; }
    public void setVideo(InputStream video) { this.video = video; }
    /** Start of the moving part, in milliseconds. */
    public long getStart() { return start; }
    public void setStart(long start) { this.start = start; }
    /** Length of the video, in milliseconds. */
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    /** Index of the cover frame within the video. */
    public int getFrameIndex() { return frameIndex; }
    public void setFrameIndex(int frameIndex) { this.frameIndex = frameIndex; }
}
