package app.parcel

import android.os.Parcel
import android.os.Parcelable
import com.litao.slider.BaseSlider

/**
 * Restores a slider's saved state from a [Parcel]: the base state first, then two floats.
 */
internal class SliderStateCreator : Parcelable.Creator<BaseSlider.SavedState> {
    override fun createFromParcel(parcel: Parcel): BaseSlider.SavedState {
        val state = BaseSlider.SavedState(parcel)
        // Reads must follow the write order: base state, then a, then b. Otherwise the floats come
        // back wrong.
        state.a = parcel.readFloat()
        state.b = parcel.readFloat()
        return state
    }

    override fun newArray(size: Int): Array<BaseSlider.SavedState?> = arrayOfNulls(size)
}
