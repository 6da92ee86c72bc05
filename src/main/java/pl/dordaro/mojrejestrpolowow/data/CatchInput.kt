/*
 * Holds the values for a catch as edited, with a nullable id and a photo given either as an
 * already stored path or as a new Uri.
 */
package pl.dordaro.mojrejestrpolowow.data

import android.net.Uri

data class CatchInput(
    val id: Long? = null,
    val spotId: Long? = null,
    val species: String,
    val lengthCm: Double? = null,
    val weightKg: Double? = null,
    val timestamp: Long,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationAccuracyMeters: Float? = null,
    val existingPhotoPath: String? = null,
    val newPhotoUri: Uri? = null,
    val note: String = "",
    val released: Boolean = true,
)
