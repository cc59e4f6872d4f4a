package localization

/** Where l_2's string holder reads strings.json from: [assets] is an AssetManager. */
interface AssetSource {
    val assets: Any?
}

/** The language and the text hook l_2's string holder uses: [transform] gets (key, text) and returns the text shown. */
interface LocalizationConfig {
    val locale: String
    val transform: (Any?, Any?) -> Any?
}
