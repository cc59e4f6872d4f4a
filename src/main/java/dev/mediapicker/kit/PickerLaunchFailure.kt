/*
 * Records one failed picker launch: the source tried, its diagnostic and the failure reason,
 * parcelled by hand. Enums are written by name and restored with valueOf, so an unknown name
 * throws. The diagnostic is written inline between them, so writeToParcel and createFromParcel
 * must keep the same field order.
 */
package dev.mediapicker.kit

import android.os.Parcel
import android.os.Parcelable

data class PickerLaunchFailure(
    val source: PickerSource,
    val diagnostic: PickerDiagnostic,
    val failure: PickerFailure,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source.name)
        diagnostic.writeToParcel(dest, flags)
        dest.writeString(failure.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickerLaunchFailure> = object : Parcelable.Creator<PickerLaunchFailure> {
            override fun createFromParcel(parcel: Parcel): PickerLaunchFailure = PickerLaunchFailure(
                source = PickerSource.valueOf(requireNotNull(parcel.readString())),
                diagnostic = PickerDiagnostic.CREATOR.createFromParcel(parcel),
                failure = PickerFailure.valueOf(requireNotNull(parcel.readString())),
            )

            override fun newArray(size: Int): Array<PickerLaunchFailure?> = arrayOfNulls(size)
        }
    }
}
