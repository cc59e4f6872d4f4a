/*
 * Holds the stage, exception type, trace text and optional condition of one picker failure, and is
 * made Parcelable by hand. writeToParcel and CREATOR must keep the four strings in the same order.
 * A null in any of the first three on read fails requireNotNull with IllegalArgumentException.
 */
package dev.mediapicker.kit

import android.os.Parcel
import android.os.Parcelable

data class PickerDiagnostic(
    val stage: String,
    val exceptionType: String,
    val trace: String,
    val condition: String?,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(stage)
        dest.writeString(exceptionType)
        dest.writeString(trace)
        dest.writeString(condition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickerDiagnostic> = object : Parcelable.Creator<PickerDiagnostic> {
            override fun createFromParcel(parcel: Parcel): PickerDiagnostic = PickerDiagnostic(
                stage = requireNotNull(parcel.readString()),
                exceptionType = requireNotNull(parcel.readString()),
                trace = requireNotNull(parcel.readString()),
                condition = parcel.readString(),
            )

            override fun newArray(size: Int): Array<PickerDiagnostic?> = arrayOfNulls(size)
        }
    }
}
