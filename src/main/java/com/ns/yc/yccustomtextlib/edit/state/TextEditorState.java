package com.ns.yc.yccustomtextlib.edit.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import app.text.state.TextStateCreator;

/**
 * Saved state of the rich editor view: the view's own state plus one int, the editor's
 * saved state value ({@link #a}). TextStateCreator kind 0 reads it back in the write order.
 */
public class TextEditorState extends View.BaseSavedState {
    public static final Parcelable.Creator<Object> CREATOR = new TextStateCreator(0);

    public int a;

    public TextEditorState(Parcel source) {
        super(source);
    }

    public TextEditorState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(a);
    }
}
