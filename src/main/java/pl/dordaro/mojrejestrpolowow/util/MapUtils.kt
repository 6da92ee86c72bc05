package pl.dordaro.mojrejestrpolowow.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object MapUtils {
    /**
     * Shows the point with its label in a map app; does nothing without both coordinates.
     */
    fun openPoint(context: Context, latitude: Double?, longitude: Double?, label: String) {
        if (latitude == null || longitude == null) return
        val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(label)})")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
