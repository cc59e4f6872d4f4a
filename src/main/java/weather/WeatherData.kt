/*
 * Holds one weather choice: its id, display label and icon asset path.
 */
package weather

data class WeatherData(
    val id: String,
    val name: String,
    val assetPath: String,
)
