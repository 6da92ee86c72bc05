package pl.dordaro.mojrejestrpolowow.location

/**
 * One position fix; accuracyMeters is null when the provider gave none.
 */
data class LocationPoint(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float? = null,
)
