package app.lock.callbacks

/** The entries of the "mine" tab's cards that NavigationActionHandler.handleNavigation opens. */
enum class NavAction {
    THEME_DIARY, TIMELINE_STYLE, DIARY_PAGE_STYLE, COMMON_SETTING,
    THEME_RECOMMEND, PROFILE_HELP, CONTACT_US, APP_CONTACT
}
