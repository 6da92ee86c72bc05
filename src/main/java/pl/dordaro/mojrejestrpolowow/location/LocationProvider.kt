/*
 * Turns the device's location services into one LocationPoint. It checks for location permission,
 * then asks the first enabled provider, GPS before network, for a single fresh fix within a time
 * limit. Failing that, it falls back to the newest last known location of any enabled provider. A
 * null result covers missing permission, no usable provider and no location at all.
 */
package pl.dordaro.mojrejestrpolowow.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reads the phone's position through Android's LocationManager.
 */
class LocationProvider(private val context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Either fine or coarse permission is enough.
     */
    fun hasLocationPermission(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * A fresh fix from the first enabled provider, GPS before network, waited for at most
     * FIX_TIMEOUT_MILLIS; otherwise the newest last known location; null when there is none.
     */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): LocationPoint? {
        if (!hasLocationPermission()) return null
        // Only enabled providers are listed; this list drives both the choice of provider and the
        // last-known fallback.
        val providers = locationManager.getProviders(true)
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { it in providers }
        val current = provider?.let { name ->
            withTimeoutOrNull(FIX_TIMEOUT_MILLIS) {
                suspendCancellableCoroutine<Location?> { continuation ->
                    val signal = CancellationSignal()
                    continuation.invokeOnCancellation { signal.cancel() }
                    // The callback runs on the main thread and may deliver null, which also leads
                    // to the last-known fallback.
                    LocationManagerCompat.getCurrentLocation(
                        locationManager,
                        name,
                        signal,
                        ContextCompat.getMainExecutor(context),
                    ) { location -> continuation.resume(location) }
                }
            }
        }
        // Compared by fix time: a fix with time 5000 wins over one with time 1000. No enabled
        // provider, or no last fix, gives null.
        val location = current
            ?: providers.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        return location?.let {
            // Accuracy is kept only when the fix reports one.
            LocationPoint(it.latitude, it.longitude, if (it.hasAccuracy()) it.accuracy else null)
        }
    }

    private companion object {
        const val FIX_TIMEOUT_MILLIS = 20_000L
    }
}
