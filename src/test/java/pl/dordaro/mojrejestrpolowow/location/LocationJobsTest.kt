/*
 * Tests the GPS button on the catch form and the view model's location lookup under Robolectric.
 * The first test denies the permission request and checks the fallback message. It then grants the
 * permission, enables GPS, feeds a simulated fix and checks the formatted position and the nearest
 * seeded spot. The second test disables every provider and expects no fix at all.
 */
package pl.dordaro.mojrejestrpolowow.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.dordaro.mojrejestrpolowow.FreshAppRule
import pl.dordaro.mojrejestrpolowow.MainActivity
import pl.dordaro.mojrejestrpolowow.data.SpotInput
import pl.dordaro.mojrejestrpolowow.seed
import pl.dordaro.mojrejestrpolowow.ui.FishingLogViewModel
import pl.dordaro.mojrejestrpolowow.waitForText

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LocationJobsTest {
    /**
     * Order 0 makes this the outer rule. It is applied before the order 1 rule launches
     * MainActivity and is torn down after it.
     */
    @get:Rule(order = 0)
    val app = FreshAppRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val application = RuntimeEnvironment.getApplication()
    private val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * performScrollTo brings the button into view first, because on this screen size it can sit
     * below the visible part of the form.
     */
    private fun pressGps() = rule.onNodeWithText("Pobierz GPS").performScrollTo().performClick()

    @Test
    fun gpsButtonAsksForThePermissionThenFillsTheGpsLineAndNearestSpot() {
        seed { saveSpot(SpotInput(name = "Zalew", latitude = 52.1005, longitude = 21.2)) }
        rule.onNodeWithText("Dodaj połów").performClick()
        pressGps()
        // Robolectric records the activity's last permission request instead of showing a system
        // dialog. Fine location is expected as its first entry.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        // The result is delivered on the UI thread, with every requested permission marked denied,
        // just as the system would report a refusal.
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
            )
        }
        rule.waitForText("Brak zgody na lokalizację. Możesz zapisać wpis bez GPS.")

        // These three steps must happen before the second press: the permission is granted, GPS is
        // enabled and a fix is queued.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.1
            longitude = 21.2
            accuracy = 5f
            time = System.currentTimeMillis()
            // Both clocks are set to now, so the simulated fix carries a current time instead of
            // zero fields.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        pressGps()
        // The position is shown with five decimals and the accuracy in whole meters.
        rule.waitForText("GPS: 52.10000, 21.20000 (±5 m)")
        // The spot lies 0.0005° of latitude north of the fix, about 55.6 m. It is shown as 55 m,
        // so the distance is cut to whole meters rather than rounded.
        rule.onNodeWithText("Najbliżej: Zalew (55 m)").assertExists()
    }

    @Test
    fun noFixWithoutAnEnabledProvider() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            .forEach { shadowOf(locationManager).setProviderEnabled(it, false) }
        // Even with the permission granted, getCurrentLocation gives null when no provider is
        // enabled. It is a suspend function, hence runBlocking.
        assertNull(runBlocking { FishingLogViewModel(application).getCurrentLocation() })
    }
}
