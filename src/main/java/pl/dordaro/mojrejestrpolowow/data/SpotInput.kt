/*
 * Holds spot fields without timestamps, and its id may be null.
 */
package pl.dordaro.mojrejestrpolowow.data

data class SpotInput(
    val id: Long? = null,
    val name: String,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val note: String = "",
)
