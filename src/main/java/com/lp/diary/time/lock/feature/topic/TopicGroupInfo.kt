/*
 * Holds a named, sortable group of topic items; uuid defaults to a fresh random value per
 * instance.
 */
package com.lp.diary.time.lock.feature.topic

import java.util.UUID

data class TopicGroupInfo(
    val groupId: String,
    val groupName: String,
    val sortNum: Int,
    val contentList: ArrayList<TopicItemInfo>,
    val uuid: String = UUID.randomUUID().toString()
)
