package com.ns.yc.yccustomtextlib.edit.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import app.text.state.TextStateCreator;

/**
 * Saved state of a rich editor text: the view's own state plus two ints ({@link #a},
 * {@link #b}) and a flag ({@link #c}, written as 1 or 0). TextStateCreator kind 1 reads them
 * back in the write order.
 */
public class TextViewState extends View.BaseSavedState {
    public static final Parcelable.Creator<Object> CREATOR = new TextStateCreator(1);

    public int a;
    public int b;
    public boolean c;

    public TextViewState(Parcel source) {
        super(source);
    }

    public TextViewState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(a);
        out.writeInt(b);
        out.writeInt(c ? 1 : 0);
    }
}
