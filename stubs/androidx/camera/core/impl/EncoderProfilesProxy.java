// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The encoder profiles of a camera at one quality (CamcorderProfile / EncoderProfiles). */
public interface EncoderProfilesProxy {
    int getDefaultDurationSeconds();

    int getRecommendedFileFormat();

    List<AudioProfileProxy> getAudioProfiles();

    List<VideoProfileProxy> getVideoProfiles();

    /** One video encoding: codec, media type, bitrate, frame rate, size and colour format. */
    final class VideoProfileProxy {
        /**
         * In this stub, VideoProfileProxy keeps Object's identity-based equals and hashCode, so
         * two proxies with the same values are not equal; CameraX builds this class with
         * AutoValue, which compares by value and throws NullPointerException on a null media type,
         * while this stub accepts null.
         */
        private final int mCodec;
        private final String mMediaType;
        private final int mBitrate;
        private final int mFrameRate;
        private final int mWidth;
        private final int mHeight;
        private final int mProfile;
        private final int mBitDepth;
        private final int mChromaSubsampling;
        private final int mHdrFormat;

        private VideoProfileProxy(int codec, String mediaType, int bitrate, int frameRate, int width,
                int height, int profile, int bitDepth, int chromaSubsampling, int hdrFormat) {
            mCodec = codec;
            mMediaType = mediaType;
            mBitrate = bitrate;
            mFrameRate = frameRate;
            mWidth = width;
            mHeight = height;
            mProfile = profile;
            mBitDepth = bitDepth;
            mChromaSubsampling = chromaSubsampling;
            mHdrFormat = hdrFormat;
        }

        public static VideoProfileProxy create(int codec, String mediaType, int bitrate, int frameRate,
                int width, int height, int profile, int bitDepth, int chromaSubsampling, int hdrFormat) {
            return new VideoProfileProxy(codec, mediaType, bitrate, frameRate, width, height, profile,
                    bitDepth, chromaSubsampling, hdrFormat);
        }

        public int getCodec() {
            return mCodec;
        }

        public String getMediaType() {
            return mMediaType;
        }

        public int getBitrate() {
            return mBitrate;
        }

        public int getFrameRate() {
            return mFrameRate;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getProfile() {
            return mProfile;
        }

        public int getBitDepth() {
            return mBitDepth;
        }

        public int getChromaSubsampling() {
            return mChromaSubsampling;
        }

        public int getHdrFormat() {
            return mHdrFormat;
        }
    }

    /** One audio encoding: codec, media type, bitrate, sample rate, channels, profile. */
    final class AudioProfileProxy {
        /**
         * As with VideoProfileProxy, this stub compares AudioProfileProxy instances by identity
         * and accepts a null media type, unlike the CameraX AutoValue class, which compares by
         * value and rejects null.
         */
        private final int mCodec;
        private final String mMediaType;
        private final int mBitrate;
        private final int mSampleRate;
        private final int mChannels;
        private final int mProfile;

        private AudioProfileProxy(int codec, String mediaType, int bitrate, int sampleRate, int channels,
                int profile) {
            mCodec = codec;
            mMediaType = mediaType;
            mBitrate = bitrate;
            mSampleRate = sampleRate;
            mChannels = channels;
            mProfile = profile;
        }

        public static AudioProfileProxy create(int codec, String mediaType, int bitrate, int sampleRate,
                int channels, int profile) {
            return new AudioProfileProxy(codec, mediaType, bitrate, sampleRate, channels, profile);
        }

        public int getCodec() {
            return mCodec;
        }

        public String getMediaType() {
            return mMediaType;
        }

        public int getBitrate() {
            return mBitrate;
        }

        public int getSampleRate() {
            return mSampleRate;
        }

        public int getChannels() {
            return mChannels;
        }

        public int getProfile() {
            return mProfile;
        }
    }

    /** Encoder profiles fixed at creation. */
    final class ImmutableEncoderProfilesProxy implements EncoderProfilesProxy {
        /**
         * Equality here is by identity too, unlike the CameraX AutoValue class, which compares all
         * four values.
         */
        private final int mDefaultDurationSeconds;
        private final int mRecommendedFileFormat;
        private final List<AudioProfileProxy> mAudioProfiles;
        private final List<VideoProfileProxy> mVideoProfiles;

        private ImmutableEncoderProfilesProxy(int defaultDurationSeconds, int recommendedFileFormat,
                List<AudioProfileProxy> audioProfiles, List<VideoProfileProxy> videoProfiles) {
            mDefaultDurationSeconds = defaultDurationSeconds;
            mRecommendedFileFormat = recommendedFileFormat;
            mAudioProfiles = Collections.unmodifiableList(new ArrayList<>(audioProfiles));
            mVideoProfiles = Collections.unmodifiableList(new ArrayList<>(videoProfiles));
        }

        public static ImmutableEncoderProfilesProxy create(int defaultDurationSeconds,
                int recommendedFileFormat, List<AudioProfileProxy> audioProfiles,
                List<VideoProfileProxy> videoProfiles) {
            return new ImmutableEncoderProfilesProxy(defaultDurationSeconds, recommendedFileFormat,
                    audioProfiles, videoProfiles);
        }

        @Override
        public int getDefaultDurationSeconds() {
            return mDefaultDurationSeconds;
        }

        @Override
        public int getRecommendedFileFormat() {
            return mRecommendedFileFormat;
        }

        @Override
        public List<AudioProfileProxy> getAudioProfiles() {
            return mAudioProfiles;
        }

        @Override
        public List<VideoProfileProxy> getVideoProfiles() {
            return mVideoProfiles;
        }
    }
}
