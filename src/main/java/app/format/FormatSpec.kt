package app.format

/** The output format, as given to SettingsProvider's kind-7 constructor; the provider reads none of it. */
class FormatSpec
