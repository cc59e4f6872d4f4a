package com.hihonor.mcs.media.datacenter.livephoto;

import android.net.Uri;

/**
 * The Honor media data-center SDK's constants that ReportToBigDataUtils reads (a vendor SDK no
 * registry serves). BASE_URI names the device's media data-center provider, which only Honor
 * devices have: elsewhere ContentResolver.call on it fails and ReportToBigDataUtils logs that.
 */
final class Constants {
    static final Uri BASE_URI = Uri.parse("content://com.hihonor.mcs.media.datacenter");

    private Constants() {
    }
}
