package app.theme

/** Loads the list of available themes. */
suspend fun loadThemes() = app.common.AppUtils.buildThemeColorList()
