package app.theme

import app.data.ThemeSource

/** Loads the list of available themes. */
suspend fun loadThemes() = ThemeSource.buildToolItems()
