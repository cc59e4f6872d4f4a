/*
 * Lists the keys that each red-dot hint is stored and looked up by.
 */
package com.lp.common.core.reddot

/**
 * 红点 Key：每个需要红点提示的入口一个
 */
enum class RedDotKey {
    BOTTOM_BAR_REVIEW,
    MINE_TAB,
    MINE_THEME_DESIGN,
    MINE_TIMELINE_STYLE,
    MINE_DIARY_PAGE_STYLE,
    MINE_COMMON_SETTING,
    MINE_NOTEBOOK_MANAGER,
    GALLERY
}
