/*
 * A Parcelable record of a topic item holding its sort number, item id, content and uuid. It is
 * written and read in a fixed field order: itemId, content, sortNum, uuid.
 */
package com.lp.diary.time.lock.feature.topic

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class TopicItemInfo(
    val sortNum: Int,
    val itemId: String,
    val content: String,
    val uuid: String
) : Parcelable {
    /**
     * Every call generates a fresh random uuid. Two items built this way with the same fields are
     * therefore not equal.
     */
    constructor(sortNum: Int, itemId: String, content: String) : this(
        sortNum = sortNum,
        itemId = itemId,
        content = content,
        uuid = UUID.randomUUID().toString()
    )

    /** The topic's numeric id (TopicItemInfoCreator reads it into sortNum); TopicFragment keys its marks by it. */
    val _id: Int get() = sortNum

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Combines the four fields with factor 31, so it covers the same fields as the data class's
     * generated equals.
     */
    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = result * 31 + content.hashCode()
        result = result * 31 + sortNum
        return result * 31 + uuid.hashCode()
    }

    override fun toString(): String {
        return "TopicItemInfo(itemId=" + itemId + ", content=" + content +
            ", sortNum=" + sortNum + ", uuid=" + uuid + ")"
    }

    /**
     * The write order must match the read order in createFromParcel, or the fields will be read
     * into the wrong properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.itemId)
        dest.writeString(this.content)
        dest.writeInt(this.sortNum)
        dest.writeString(this.uuid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopicItemInfo> = object : Parcelable.Creator<TopicItemInfo> {
            override fun createFromParcel(p0: Parcel): TopicItemInfo? {
                // The named arguments follow the parcel's write order. A null string read from the
                // parcel throws NullPointerException through !!.
                return TopicItemInfo(
                    itemId = p0.readString()!!,
                    content = p0.readString()!!,
                    sortNum = p0.readInt(),
                    uuid = p0.readString()!!
                )
            }
            override fun newArray(p0: Int): Array<TopicItemInfo?> {
                return arrayOfNulls(p0)
            }
        }
    }

}
