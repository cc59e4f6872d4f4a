package dev.mediapicker.kit

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One selected item from the picker: the media [uri], an optional [companionUri] and two flags.
 */
@Parcelize
public data class SelectedMedia(
    public val uri: Uri,
    public val companionUri: Uri? = null,
    public val declaredLive: Boolean = false,
    public val companionGrantDenied: Boolean = false,
) : Parcelable {

    /**
     * Lists every field in declaration order like the generated form, except the companion URI is
     * labelled companion.
     */
    override fun toString(): String =
        "SelectedMedia(uri=$uri, companion=$companionUri, declaredLive=$declaredLive, " +
            "companionGrantDenied=$companionGrantDenied)"
}
