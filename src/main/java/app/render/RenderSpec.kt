package app.render

/** What to render, as given to SettingsProvider's kind-7 constructor; the provider reads none of it. */
class RenderSpec
