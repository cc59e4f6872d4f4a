package dev.mediapicker.kit

import android.os.Parcel
import android.os.Parcelable

/**
 * Request for opening a system media picker.
 *
 * @property kind Media type accepted by the current launch attempt.
 * @property maxItems Maximum number of selected items. Must be in the range `1..100`.
 * @property action Picker action to perform.
 * @property preferOemGallery Prefer an OEM gallery app before Android's default picker.
 * @property sessionId Optional identifier of the launch session.
 * @property attempt One-based attempt number within a launch session.
 */
data class PickerRequest(
    val kind: MediaKind = MediaKind.IMAGE_AND_VIDEO,
    val maxItems: Int = 1,
    val action: PickerAction = PickerAction.SELECT,
    val preferOemGallery: Boolean = true,
    val sessionId: String? = null,
    val attempt: Int = 1,
) : Parcelable {
    /**
     * This also runs when unparceling, so a parcel carrying a maxItems outside 1..100 throws
     * IllegalArgumentException.
     */
    init {
        require(maxItems in 1..100)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(kind.name)
        dest.writeInt(maxItems)
        dest.writeString(action.name)
        // The boolean is stored as an int, and any nonzero value reads back as true.
        dest.writeInt(if (preferOemGallery) 1 else 0)
        dest.writeString(sessionId)
        dest.writeInt(attempt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickerRequest> = object : Parcelable.Creator<PickerRequest> {
            // Fields must be read in exactly the order writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel): PickerRequest = PickerRequest(
                kind = MediaKind.valueOf(requireNotNull(parcel.readString())),
                maxItems = parcel.readInt(),
                action = PickerAction.valueOf(requireNotNull(parcel.readString())),
                preferOemGallery = parcel.readInt() != 0,
                sessionId = parcel.readString(),
                attempt = parcel.readInt(),
            )

            override fun newArray(size: Int): Array<PickerRequest?> = arrayOfNulls(size)
        }
    }
}
