/*
 * Reads and writes range, type, speed and segment entries in a PdfFontRef dictionary that
 * toCosBase returns as is, so changes are shared with every holder of that object. The range and
 * segments getters write a default list into the store when the key is absent, so reading can
 * change the store. Type and speed fall back to defaults without storing them.
 */
package settings.prefs;

import cos.FloatList;
import cos.FloatValue;
import cos.PdfFontRef;
import cos.PdfName;
import cos.ValueKind;
import segment.SegmentList;
import range.RangeData;
import range.RangeMode;
import pdf.cos.CosConvertible;

public class SettingsAccessor implements CosConvertible {

    /**
     * Returned by getType when the store holds no type string.
     */
    public static final String TYPE_SHORT = "S";
    public static final String TYPE_DOUBLE = "D";
    private final PdfFontRef store;

    public SettingsAccessor() {
        this.store = new PdfFontRef();
    }

    public SettingsAccessor(PdfFontRef store) {
        this.store = store;
    }

    @Override
    public PdfFontRef toCosBase() {
        return this.store;
    }

    public RangeData getRange() {
        PdfName rangeKey = PdfName.RANGE;
        // The cast throws ClassCastException if the range key holds anything other than a
        // FloatList.
        FloatList skew = (FloatList) this.store.get(rangeKey);
        if (skew == null) {
            skew = new FloatList();
            skew.add(ValueKind.ZERO);
            skew.add(ValueKind.ZERO);
            skew.add(ValueKind.ZERO);
            this.store.put(rangeKey, skew);
        }
        // A missing range becomes three zeros, so the RangeData receives a three-element array.
        RangeData rangeMTRData = new RangeData(skew.toArray(), RangeMode.DEFAULT);
        return rangeMTRData;
    }

    public String getType() {
        String obj = this.store.getString(PdfName.TYPE);
        if (obj == null) {
            obj = TYPE_SHORT;
        }
        return obj;
    }

    public float getSpeed() {
        return this.store.getFloat(PdfName.SPEED, 1.0f);
    }

    public SegmentList getSegments() {
        PdfName segmentsKey = PdfName.SEGMENTS;
        FloatList baseDataList = (FloatList) this.store.get(segmentsKey);

        if (baseDataList == null) {
            baseDataList = new FloatList();
            baseDataList.add(ValueKind.ONE);
            this.store.put(segmentsKey, baseDataList);
        }

        // The stored list becomes the only element of a new outer list, so SegmentList sees one
        // nested list, by default holding ONE.
        FloatList baseDataList2 = new FloatList();
        baseDataList2.add(baseDataList);

        SegmentList segmentList = new SegmentList(baseDataList2);

        return segmentList;
    }

    public void setRange(RangeData rangeData) {
        PdfName range = PdfName.RANGE;
        FloatList value = null;
        // A null rangeData puts null under the range key; otherwise a fresh list is built from
        // each value in order.
        if (rangeData != null) {
            FloatList floatList = new FloatList();

            floatList.items.clear();
            for (float value2 : rangeData.values) {
                floatList.add(new FloatValue(value2));
            }
            value = floatList;
        }

        this.store.put(range, value);
    }

    public void setType(String str) {
        this.store.putString(PdfName.TYPE, str);
    }

    public void setSpeed(float speed) {
        PdfName speedKey = PdfName.SPEED;

        this.store.putFloat(speedKey, speed);
    }

    public void setSegments(FloatList segmentList) {
        PdfName segmentsKey = PdfName.SEGMENTS;
        FloatList value = segmentList != null ? segmentList : (FloatList)null;
        this.store.put(segmentsKey, value);
    }


}
