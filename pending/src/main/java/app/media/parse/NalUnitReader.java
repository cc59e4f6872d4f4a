/*
 * Holds state for reading NAL units: a buffer built from ApiResponse.startCode, a four-byte
 * buffer, a length size, flags for SPS/PPS and keyframe, and a sample size; type 5 goes to
 * TypedHolder.
 */
package app.media.parse;

import output.ItemClickListener;

import androidx.media3.common.util.ParsableByteArray;

import codec.ApiResponse;

import china.user.TypedHolder;

public final class NalUnitReader extends TypedHolder {

    public final ParsableByteArray nalStartCode;
    public final ParsableByteArray nalLengthBuffer;
    public int nalLengthSize;
    public boolean hasSpsAndPps;
    public boolean hasKeyframe;
    public int sampleSize;

    public NalUnitReader(ItemClickListener release) {
        super(5, release);
        this.nalStartCode = new ParsableByteArray(ApiResponse.startCode);
        this.nalLengthBuffer = new ParsableByteArray(4);
    }


}
