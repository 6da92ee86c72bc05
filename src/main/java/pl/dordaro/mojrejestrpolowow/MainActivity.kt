/*
 * Starts the app by drawing edge to edge and setting the whole screen to the FishingLogApp
 * composable inside FishingLogTheme.
 */
package pl.dordaro.mojrejestrpolowow

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import pl.dordaro.mojrejestrpolowow.ui.FishingLogApp
import pl.dordaro.mojrejestrpolowow.ui.FishingLogTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the content is laid out behind the system bars from the first
        // frame.
        enableEdgeToEdge()
        setContent {
            FishingLogTheme { FishingLogApp() }
        }
    }
}
