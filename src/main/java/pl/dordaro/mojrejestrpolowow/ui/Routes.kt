/*
 * Defines navigation route patterns and helpers that build concrete routes by putting a real
 * catchId or spotId where the placeholder stands.
 */
package pl.dordaro.mojrejestrpolowow.ui

object Routes {
    const val CATCHES = "catches"
    const val CATCH_FORM = "catchForm"
    const val CATCH_FORM_EDIT = "catchForm/{catchId}"
    const val CATCH_DETAIL = "catchDetail/{catchId}"
    const val STATS = "stats"
    const val SPOTS = "spots"
    const val SPOT_FORM = "spotForm"
    const val SPOT_FORM_EDIT = "spotForm/{spotId}"
    const val SPOT_DETAIL = "spotDetail/{spotId}"

    /**
     * A null id gives the plain form route with no argument; for example, catchForm(7) gives
     * "catchForm/7", which matches CATCH_FORM_EDIT.
     */
    fun catchForm(catchId: Long? = null): String {
        return if (catchId == null) CATCH_FORM else "catchForm/$catchId"
    }

    fun catchDetail(catchId: Long): String = "catchDetail/$catchId"

    fun spotForm(spotId: Long? = null): String {
        return if (spotId == null) SPOT_FORM else "spotForm/$spotId"
    }

    fun spotDetail(spotId: Long): String = "spotDetail/$spotId"
}
