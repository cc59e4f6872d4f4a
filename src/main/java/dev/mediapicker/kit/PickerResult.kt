package dev.mediapicker.kit

import android.os.Parcel
import android.os.Parcelable

/**
 * Result of a media picker session.
 *
 * @property items Selected media.
 * @property kind Media type that was requested.
 * @property source Picker backend that completed the session, when known.
 * @property failure Failure reason when no media is available.
 * @property diagnostic Debugging details for a failed picker attempt.
 * @property request Originating picker request that produced this result.
 * @property handlerPackage Package of the app that handled the picker, when available.
 * @property handlerVersion Version of that handler, when available.
 * @property handlerAction Platform action used for the native picker, when available.
 * @property launchAttempts Number of native picker launches in the session.
 * @property launchFailures Failed native picker launches.
 */
data class PickerResult(
    val items: List<SelectedMedia> = emptyList(),
    val kind: MediaKind = MediaKind.IMAGE_AND_VIDEO,
    val source: PickerSource? = null,
    val failure: PickerFailure? = null,
    val diagnostic: PickerDiagnostic? = null,
    val request: PickerRequest? = null,
    val handlerPackage: String? = null,
    val handlerVersion: String? = null,
    val handlerAction: String? = null,
    val launchAttempts: Int = 0,
    val launchFailures: List<PickerLaunchFailure> = emptyList(),
) : Parcelable {
    /**
     * A failed session is not empty even with no items, because the failure counts as an outcome.
     */
    val isEmpty: Boolean
        get() = items.isEmpty() && failure == null

    override fun describeContents(): Int = 0

    /**
     * CREATOR reads fields in this exact order. Lists are prefixed by their size, and nullable
     * enum or parcelable fields by a 0/1 presence flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(items.size)
        items.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(kind.name)
        // With the flag set to 0, nothing else is written for source. The same pattern applies to
        // failure, diagnostic and request.
        dest.writeInt(if (source == null) 0 else 1)
        if (source != null) dest.writeString(source.name)
        dest.writeInt(if (failure == null) 0 else 1)
        if (failure != null) dest.writeString(failure.name)
        dest.writeInt(if (diagnostic == null) 0 else 1)
        if (diagnostic != null) diagnostic.writeToParcel(dest, flags)
        dest.writeInt(if (request == null) 0 else 1)
        if (request != null) request.writeToParcel(dest, flags)
        // writeString stores null directly, so these nullable strings need no presence flag.
        dest.writeString(handlerPackage)
        dest.writeString(handlerVersion)
        dest.writeString(handlerAction)
        dest.writeInt(launchAttempts)
        dest.writeInt(launchFailures.size)
        launchFailures.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickerResult> = object : Parcelable.Creator<PickerResult> {
            override fun createFromParcel(parcel: Parcel): PickerResult = PickerResult(
                items = List(parcel.readInt()) { kotlinx.parcelize.parcelableCreator<SelectedMedia>().createFromParcel(parcel) },
                kind = MediaKind.valueOf(requireNotNull(parcel.readString())),
                source = if (parcel.readInt() == 0) null else PickerSource.valueOf(requireNotNull(parcel.readString())),
                failure = if (parcel.readInt() == 0) null else PickerFailure.valueOf(requireNotNull(parcel.readString())),
                diagnostic = if (parcel.readInt() == 0) null else PickerDiagnostic.CREATOR.createFromParcel(parcel),
                request = if (parcel.readInt() == 0) null else PickerRequest.CREATOR.createFromParcel(parcel),
                handlerPackage = parcel.readString(),
                handlerVersion = parcel.readString(),
                handlerAction = parcel.readString(),
                launchAttempts = parcel.readInt(),
                launchFailures = List(parcel.readInt()) { PickerLaunchFailure.CREATOR.createFromParcel(parcel) },
            )

            override fun newArray(size: Int): Array<PickerResult?> = arrayOfNulls(size)
        }
    }
}
