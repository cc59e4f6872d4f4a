/*
 * Rebuilds saved text state from a Parcel, choosing the type by kind: 0 gives TextEditorState, and
 * any other value gives TextViewState. newArray follows the same choice, so creators and arrays
 * always agree on the type.
 */
package app.text.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.ns.yc.yccustomtextlib.edit.state.TextEditorState;
import com.ns.yc.yccustomtextlib.edit.state.TextViewState;

public final class TextStateCreator implements Parcelable.Creator {
    public final int kind;

    public TextStateCreator(int i) {
        this.kind = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                TextEditorState textEditorState = new TextEditorState(parcel);
                // The int read after the constructor must follow the same order the parcel was
                // written in, or every later read shifts.
                textEditorState.a = parcel.readInt();
                return textEditorState;
            default:
                TextViewState textViewState = new TextViewState(parcel);
                textViewState.a = parcel.readInt();
                textViewState.b = parcel.readInt();
                // The flag is stored as an int, so only exactly 1 reads as true; 0 or any other
                // number gives false.
                textViewState.c = parcel.readInt() == 1;
                return textViewState;
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new TextEditorState[i];
            default:
                return new TextViewState[i];
        }
    }
}
