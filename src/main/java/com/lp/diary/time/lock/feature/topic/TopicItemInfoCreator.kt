/*
 * Rebuilds a TopicItemInfo from a Parcel by reading two strings, an int and a string in an order
 * the writer must match; a null string throws at !!, and newArray returns null-filled arrays.
 */
package com.lp.diary.time.lock.feature.topic

import android.os.Parcel
import android.os.Parcelable

class TopicItemInfoCreator : Parcelable.Creator<TopicItemInfo> {

    override fun createFromParcel(parcel: Parcel): TopicItemInfo {
        val resTitle = parcel.readString()!!
        val resCover = parcel.readString()!!
        val id = parcel.readInt()
        val uuid = parcel.readString()!!
        return TopicItemInfo(id, resTitle, resCover, uuid)
    }

    override fun newArray(size: Int): Array<TopicItemInfo?> {
        return arrayOfNulls(size)
    }
}
