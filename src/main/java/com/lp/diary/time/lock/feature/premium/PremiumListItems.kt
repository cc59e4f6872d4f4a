package com.lp.diary.time.lock.feature.premium

/** The premium page's first row: its title and subtitle (layout item_premium_title). */
data class HeaderItem(val title: String, val desc: String)

/** One premium feature row: title, description and icon drawable id (layout item_premium_feature). */
data class FeatureItem(val title: String, val desc: String, val iconRes: Int)
