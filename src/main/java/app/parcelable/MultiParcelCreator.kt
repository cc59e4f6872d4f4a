/*
 * Rebuilds objects from a Parcel for media-picker, permission and Play services auth types, with
 * the integer given to the creator choosing the class. createFromParcel and newArray both switch
 * on that integer, so each code stands for one class in both. Picker types are read value by value
 * in a fixed sequence. Most permission types read nothing or hand the parcel to their own
 * constructors. Codes 17 and up walk a SafeParcel object, collect its fields by id and pass them
 * to gms, which calls the target class's constructor by reflection; any unlisted code, negatives
 * included, yields SignInConfiguration.
 */
package app.parcelable

import android.accounts.Account
import android.app.PendingIntent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.auth.AccountChangeEvent
import com.google.android.gms.auth.AccountChangeEventsRequest
import com.google.android.gms.auth.AccountChangeEventsResponse
import com.google.android.gms.auth.TokenData
import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData
import com.google.android.gms.auth.api.accounttransfer.zzo
import com.google.android.gms.auth.api.accounttransfer.zzs
import com.google.android.gms.auth.api.accounttransfer.zzu
import com.google.android.gms.auth.api.accounttransfer.zzw
import com.google.android.gms.auth.api.proxy.ProxyRequest
import com.google.android.gms.auth.api.proxy.ProxyResponse
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException
import com.hjq.permissions.permission.special.AccessNotificationPolicyPermission
import com.hjq.permissions.permission.special.BindAccessibilityServicePermission
import com.hjq.permissions.permission.special.BindDeviceAdminPermission
import com.hjq.permissions.permission.special.BindNotificationListenerServicePermission
import com.hjq.permissions.permission.special.BindVpnServicePermission
import com.hjq.permissions.permission.special.ManageExternalStoragePermission
import com.hjq.permissions.permission.special.NotificationServicePermission
import com.hjq.permissions.permission.special.PackageUsageStatsPermission
import com.hjq.permissions.permission.special.PictureInPicturePermission
import com.hjq.permissions.permission.special.RequestIgnoreBatteryOptimizationsPermission
import com.hjq.permissions.permission.special.RequestInstallPackagesPermission
import com.hjq.permissions.permission.special.ScheduleExactAlarmPermission
import com.hjq.permissions.permission.special.SystemAlertWindowPermission
import com.hjq.permissions.permission.special.UseFullScreenIntentPermission
import com.hjq.permissions.permission.special.WriteSettingsPermission
import com.tencent.mm.opensdk.modelbiz.a_2
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerDiagnostic
import dev.mediapicker.kit.PickerFailure
import dev.mediapicker.kit.PickerLaunchFailure
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import dev.mediapicker.kit.PickerSource
import dev.mediapicker.kit.SelectedMedia

/**
 * The only state is type, so one instance per code can be shared. Registering it with the wrong
 * code makes the parcel be read with another class's layout.
 */
class MultiParcelCreator(val type: Int) : Parcelable.Creator<Any> {

    /**
     * A Parcel carries no field names, so every branch must read values in exactly the order the
     * writer wrote them. One value read out of order shifts every read after it and usually ends
     * in an exception or garbage values.
     */
    override fun createFromParcel(parcel: Parcel): Any = when (type) {
        // Two nested parcelables are loaded with this app's class loader so their classes resolve.
        // Then two ints become booleans, where any nonzero value, not only 1, gives true.
        1 -> SelectedMedia(
            parcel.readParcelable(SelectedMedia::class.java.classLoader),
            parcel.readParcelable(SelectedMedia::class.java.classLoader),
            parcel.readInt() != 0, parcel.readInt() != 0)
        // Code 0 is PickerResult. Its lists are count-prefixed, while its optional single values
        // each carry an int presence flag.
        0 -> {
            // For example, a parcel holding 2 here leads to two SelectedMedia records read back to
            // back, followed by the enum name.
            val size = parcel.readInt()
            // A negative count makes the ArrayList constructor throw IllegalArgumentException, and
            // 0 gives an empty list with nothing read for it.
            val selectedMedia = ArrayList<SelectedMedia>(size)
            // Elements sit inline with no type code or presence flag, so each one is read straight
            // through the SelectedMedia creator that parcelize resolves.
            repeat(size) { selectedMedia.add(kotlinx.parcelize.parcelableCreator<SelectedMedia>().createFromParcel(parcel)) }
            // Enums travel by name: a null string fails the !! check, and a name not in the enum
            // makes valueOf throw IllegalArgumentException. Each nullable value after it is
            // preceded by an int where 0 means null and anything else means the value follows. The
            // final list is count-prefixed like the media list.
            PickerResult(selectedMedia, MediaKind.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else PickerSource.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else PickerFailure.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else PickerDiagnostic.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PickerRequest.CREATOR.createFromParcel(parcel),
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readInt(), List(parcel.readInt()) { PickerLaunchFailure.CREATOR.createFromParcel(parcel) })
        }
        // Codes 2 to 16 build permission objects. All of them except 3, 4, 5 and 8 read nothing,
        // so for those the writer must have written nothing, or every read after them falls out of
        // step.
        2 -> AccessNotificationPolicyPermission()
        // Codes 3, 4 and 5 hand the parcel to their own constructors, which decide how much to
        // consume.
        3 -> BindAccessibilityServicePermission(parcel)
        4 -> BindDeviceAdminPermission(parcel)
        5 -> BindNotificationListenerServicePermission(parcel)
        6 -> BindVpnServicePermission()
        7 -> ManageExternalStoragePermission()
        // Reads one string, which can come back null, and gives it to the constructor as it is.
        8 -> NotificationServicePermission(parcel.readString())
        9 -> PackageUsageStatsPermission()
        10 -> PictureInPicturePermission()
        11 -> RequestIgnoreBatteryOptimizationsPermission()
        12 -> RequestInstallPackagesPermission()
        13 -> ScheduleExactAlarmPermission()
        14 -> SystemAlertWindowPermission()
        15 -> UseFullScreenIntentPermission()
        16 -> WriteSettingsPermission()
        17 -> {
            // validateObjectHeader reads the SafeParcel object header and returns the absolute
            // position where the object ends. That position bounds the field loop below.
            val end = SafeParcelReader.validateObjectHeader(parcel)
            // Every local starts at a default, so a field the writer left out reaches the
            // constructor as null, 0, 0L or false.
            var accountType: String? = null
            var eventType = 0
            var changeData: String? = null
            var eventIndex = 0
            var changeTime = 0L
            var versionCode = 0

            // Fields may arrive in any order, and any of them may be missing. An id with no case
            // is skipped by its recorded size, so a writer that adds fields does not break this
            // reader.
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                // field id is the low 16 bits of the header
                when (header and 0xFFFF) {
                    // The whole header, not just the id, goes to each read call so the reader can
                    // take the field's size from it.
                    1 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    2 -> changeTime = SafeParcelReader.readLong(parcel, header)
                    3 -> accountType = SafeParcelReader.createString(parcel, header)
                    4 -> eventType = SafeParcelReader.readInt(parcel, header)
                    5 -> eventIndex = SafeParcelReader.readInt(parcel, header)
                    6 -> changeData = SafeParcelReader.createString(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            // ensureAtEnd throws ParseException unless the loop stopped exactly at end. It fails,
            // for example, when the last field's recorded size runs past the object.
            SafeParcelReader.ensureAtEnd(parcel, end)
            // gms chooses a constructor by argument count alone, so these values must be passed in
            // that constructor's parameter order, which need not match field-id order.
            gms(AccountChangeEvent::class.java, versionCode, changeTime, accountType, eventType, eventIndex, changeData)
        }
        18 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var versionCode = 0
            var accountType: String? = null
            var requestIndex = 0
            var account: Account? = null

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    2 -> requestIndex = SafeParcelReader.readInt(parcel, header)
                    3 -> accountType = SafeParcelReader.createString(parcel, header)
                    // The Account is a nested Parcelable decoded with Account.CREATOR; if id 4
                    // never appears it stays null.
                    4 -> account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            gms(AccountChangeEventsRequest::class.java, versionCode, requestIndex, accountType, account)
        }
        19 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var versionCode = 0
            var events: ArrayList<AccountChangeEvent>? = null

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    // The list stays null, not empty, when field 2 is absent; when present, each
                    // element is decoded by AccountChangeEvent.CREATOR.
                    2 -> events = SafeParcelReader.createTypedList(parcel, header, AccountChangeEvent.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            gms(AccountChangeEventsResponse::class.java, versionCode, events)
        }
        20 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var versionCode = 0
            var accountType: String? = null
            var bool = false
            var token = false
            var expirationSecs: Long? = null
            var serviceGAI: ArrayList<String>? = null
            var extra: String? = null

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    2 -> accountType = SafeParcelReader.createString(parcel, header)
                    // readLongObject gives a boxed Long, so expirationSecs stays null when field 3
                    // is absent, unlike the primitive fields around it.
                    3 -> expirationSecs = SafeParcelReader.readLongObject(parcel, header)
                    4 -> bool = SafeParcelReader.readBoolean(parcel, header)
                    5 -> token = SafeParcelReader.readBoolean(parcel, header)
                    6 -> serviceGAI = SafeParcelReader.createStringList(parcel, header)
                    7 -> extra = SafeParcelReader.createString(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            gms(TokenData::class.java, versionCode, accountType, expirationSecs, bool, token, serviceGAI, extra)
        }
        21 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            // Codes 21, 23 and 24 also record each field id they read into this set, keeping
            // repeated ids once. The set is the first constructor argument, so the object receives
            // which fields were present separately from their values.
            val set = HashSet<Int>()
            var versionCode = 0
            var entries: ArrayList<zzu>? = null
            var details: zzs? = null
            var transferStatus = 0

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> { versionCode = SafeParcelReader.readInt(parcel, header); set.add(1) }
                    2 -> { entries = SafeParcelReader.createTypedList(parcel, header, zzu.CREATOR); set.add(2) }
                    3 -> { transferStatus = SafeParcelReader.readInt(parcel, header); set.add(3) }
                    4 -> { details = SafeParcelReader.createParcelable(parcel, header, zzs.CREATOR); set.add(4) }
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            // This is the same end check as ensureAtEnd in the other branches, done inline and
            // throwing a ParseException.
            if (parcel.dataPosition() != end) {
                throw ParseException(a_2.k("Overread allowed size end=", end), parcel)
            }
            // Fields 2 and 4 are nested objects, decoded through zzu.CREATOR and zzs.CREATOR.
            gms(zzo::class.java, set, versionCode, entries, transferStatus, details)
        }
        22 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var versionCode = 0
            var permissionKitchenSink: ArrayList<String>? = null
            var permissionCustomAndroidList: ArrayList<String>? = null
            var permissionCustomAndroidBlacklist: ArrayList<String>? = null
            var permissionCustomThirdPartyList: ArrayList<String>? = null
            var permissionCustomThirdPartyBlacklist: ArrayList<String>? = null

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    2 -> permissionKitchenSink = SafeParcelReader.createStringList(parcel, header)
                    3 -> permissionCustomAndroidList = SafeParcelReader.createStringList(parcel, header)
                    4 -> permissionCustomAndroidBlacklist = SafeParcelReader.createStringList(parcel, header)
                    5 -> permissionCustomThirdPartyList = SafeParcelReader.createStringList(parcel, header)
                    6 -> permissionCustomThirdPartyBlacklist = SafeParcelReader.createStringList(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // Each of the five lists stays null when its id is absent, and an empty list arrives
            // only if the writer sent one.
            gms(zzs::class.java, versionCode, permissionKitchenSink, permissionCustomAndroidList, permissionCustomAndroidBlacklist, permissionCustomThirdPartyList, permissionCustomThirdPartyBlacklist)
        }
        23 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            val set = HashSet<Int>()
            var versionCode = 0
            var transferPayload: zzw? = null
            var accountName: String? = null
            var accountType: String? = null
            var accountLabel: String? = null

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> { versionCode = SafeParcelReader.readInt(parcel, header); set.add(1) }
                    2 -> { transferPayload = SafeParcelReader.createParcelable(parcel, header, zzw.CREATOR); set.add(2) }
                    3 -> { accountName = SafeParcelReader.createString(parcel, header); set.add(3) }
                    4 -> { accountType = SafeParcelReader.createString(parcel, header); set.add(4) }
                    5 -> { accountLabel = SafeParcelReader.createString(parcel, header); set.add(5) }
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            if (parcel.dataPosition() != end) {
                throw ParseException(a_2.k("Overread allowed size end=", end), parcel)
            }
            // The set comes first, then versionCode, then the values in the order listed here;
            // transferPayload is decoded through zzw.CREATOR.
            gms(zzu::class.java, set, versionCode, transferPayload, accountName, accountType, accountLabel)
        }
        24 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            val set = HashSet<Int>()
            var versionCode = 0
            var accountName: String? = null
            var status = 0
            var payload: ByteArray? = null
            var pendingIntent: PendingIntent? = null
            var deviceMetaData: DeviceMetaData? = null

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> { versionCode = SafeParcelReader.readInt(parcel, header); set.add(1) }
                    2 -> { accountName = SafeParcelReader.createString(parcel, header); set.add(2) }
                    3 -> { status = SafeParcelReader.readInt(parcel, header); set.add(3) }
                    // createByteArray's result is kept as read, and it stays null when field 4 is
                    // absent.
                    4 -> { payload = SafeParcelReader.createByteArray(parcel, header); set.add(4) }
                    5 -> { pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR); set.add(5) }
                    6 -> { deviceMetaData = SafeParcelReader.createParcelable(parcel, header, DeviceMetaData.CREATOR); set.add(6) }
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            if (parcel.dataPosition() != end) {
                throw ParseException(a_2.k("Overread allowed size end=", end), parcel)
            }
            // The status int defaults to 0 and both nested parcelables default to null when their
            // ids never appear.
            gms(zzw::class.java, set, versionCode, accountName, status, payload, pendingIntent, deviceMetaData)
        }
        25 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var versionCode = 0
            var eventsSuppressed = false
            var debugAllKeys = false
            var recordCollectionPeriodMillis = 0L

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    2 -> eventsSuppressed = SafeParcelReader.readBoolean(parcel, header)
                    3 -> recordCollectionPeriodMillis = SafeParcelReader.readLong(parcel, header)
                    4 -> debugAllKeys = SafeParcelReader.readBoolean(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The arguments go in as recordCollectionPeriodMillis then eventsSuppressed, not in
            // field-id order. Because gms matches only the count of 4, handing a Long to a boolean
            // parameter would make newInstance throw IllegalArgumentException.
            gms(DeviceMetaData::class.java, versionCode, recordCollectionPeriodMillis, eventsSuppressed, debugAllKeys)
        }
        26 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var versionCode = 0
            var accountName: String? = null
            var requestType = 0
            var timestamp = 0L
            var body: ByteArray? = null
            var headers: Bundle? = null

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> accountName = SafeParcelReader.createString(parcel, header)
                    2 -> requestType = SafeParcelReader.readInt(parcel, header)
                    3 -> timestamp = SafeParcelReader.readLong(parcel, header)
                    4 -> body = SafeParcelReader.createByteArray(parcel, header)
                    5 -> headers = SafeParcelReader.createBundle(parcel, header)
                    // Here the version sits at id 1000 and id 1 is the account name, so ids cannot
                    // be assumed to start with the version.
                    1000 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            gms(ProxyRequest::class.java, versionCode, accountName, requestType, timestamp, body, headers)
        }
        27 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var versionCode = 0
            var resultCode = 0
            var googleSignInAccessTokenHj: PendingIntent? = null
            var bundle: Bundle? = null
            var body: ByteArray? = null
            var statusCode = 0

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> resultCode = SafeParcelReader.readInt(parcel, header)
                    // The PendingIntent at field 2 is decoded with PendingIntent.CREATOR and stays
                    // null when the field is absent.
                    2 -> googleSignInAccessTokenHj = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR)
                    3 -> statusCode = SafeParcelReader.readInt(parcel, header)
                    4 -> bundle = SafeParcelReader.createBundle(parcel, header)
                    5 -> body = SafeParcelReader.createByteArray(parcel, header)
                    1000 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // versionCode leads the arguments even though its id, 1000, is the highest in the
            // object.
            gms(ProxyResponse::class.java, versionCode, resultCode, googleSignInAccessTokenHj, statusCode, bundle, body)
        }
        28 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var versionCode = 0
            var bundle: Bundle? = null
            var extensionType = 0

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(parcel, header)
                    2 -> extensionType = SafeParcelReader.readInt(parcel, header)
                    3 -> bundle = SafeParcelReader.createBundle(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The order here is versionCode, then extensionType from field 2, then the bundle from
            // field 3.
            gms(GoogleSignInOptionsExtensionParcelable::class.java, versionCode, extensionType, bundle)
        }
        else -> {
            // Every code without its own case lands here, including codes above 28 and negative
            // ones. This object has no version field, only ids 2 and 5 are kept, and every other
            // id is skipped.
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var accountType: String? = null
            var options: GoogleSignInOptions? = null

            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header and 0xFFFF) {
                    2 -> accountType = SafeParcelReader.createString(parcel, header)
                    5 -> options = SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // With two arguments, gms needs a SignInConfiguration constructor with exactly two
            // parameters.
            gms(SignInConfiguration::class.java, accountType, options)
        }
    }

    /**
     * This must list the same codes as createFromParcel, or arrays get the wrong element type for
     * this creator's objects. Slots start as null, and a negative size makes arrayOfNulls throw
     * NegativeArraySizeException.
     */
    override fun newArray(size: Int): Array<out Any?> = when (type) {
        1 -> arrayOfNulls<SelectedMedia>(size)
        0 -> arrayOfNulls<PickerResult>(size)
        2 -> arrayOfNulls<AccessNotificationPolicyPermission>(size)
        3 -> arrayOfNulls<BindAccessibilityServicePermission>(size)
        4 -> arrayOfNulls<BindDeviceAdminPermission>(size)
        5 -> arrayOfNulls<BindNotificationListenerServicePermission>(size)
        6 -> arrayOfNulls<BindVpnServicePermission>(size)
        7 -> arrayOfNulls<ManageExternalStoragePermission>(size)
        8 -> arrayOfNulls<NotificationServicePermission>(size)
        9 -> arrayOfNulls<PackageUsageStatsPermission>(size)
        10 -> arrayOfNulls<PictureInPicturePermission>(size)
        11 -> arrayOfNulls<RequestIgnoreBatteryOptimizationsPermission>(size)
        12 -> arrayOfNulls<RequestInstallPackagesPermission>(size)
        13 -> arrayOfNulls<ScheduleExactAlarmPermission>(size)
        14 -> arrayOfNulls<SystemAlertWindowPermission>(size)
        15 -> arrayOfNulls<UseFullScreenIntentPermission>(size)
        16 -> arrayOfNulls<WriteSettingsPermission>(size)
        17 -> arrayOfNulls<AccountChangeEvent>(size)
        18 -> arrayOfNulls<AccountChangeEventsRequest>(size)
        19 -> arrayOfNulls<AccountChangeEventsResponse>(size)
        20 -> arrayOfNulls<TokenData>(size)
        21 -> arrayOfNulls<zzo>(size)
        22 -> arrayOfNulls<zzs>(size)
        23 -> arrayOfNulls<zzu>(size)
        24 -> arrayOfNulls<zzw>(size)
        25 -> arrayOfNulls<DeviceMetaData>(size)
        26 -> arrayOfNulls<ProxyRequest>(size)
        27 -> arrayOfNulls<ProxyResponse>(size)
        28 -> arrayOfNulls<GoogleSignInOptionsExtensionParcelable>(size)
        else -> arrayOfNulls<SignInConfiguration>(size)
    }

    /**
     * Builds a Play services parcelable through the constructor its own creator uses: the one
     * taking [args] in field order, package-private where the class also has a public one.
     */
    private fun <T> gms(type: Class<T>, vararg args: Any?): T {
        // declaredConstructors includes non-public constructors, and only those with exactly
        // args.size parameters are kept. If none remain, minBy throws NoSuchElementException.
        // Among equal keys minBy keeps the first, so with several non-public matches the first in
        // reflection order wins, an order Java does not specify.
        val constructor = type.declaredConstructors
            .filter { it.parameterCount == args.size }
            .minBy { if (java.lang.reflect.Modifier.isPublic(it.modifiers)) 1 else 0 }
        // Without this, calling a package-private constructor from this package makes newInstance
        // throw IllegalAccessException.
        constructor.isAccessible = true
        // The cast holds because the constructor belongs to type. newInstance unboxes each
        // argument, so a null for a primitive parameter or a value of the wrong type throws
        // IllegalArgumentException. An exception thrown inside the constructor arrives wrapped in
        // InvocationTargetException.
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*args) as T
    }
}
