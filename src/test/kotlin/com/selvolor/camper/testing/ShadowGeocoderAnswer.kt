package com.selvolor.camper.testing

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/**
 * The phone's geocoder backend: every Geocoder the app creates answers with [answer] (Robolectric's
 * own shadow keeps the answer per instance, and the app makes a new Geocoder for each lookup).
 */
@Implements(Geocoder::class)
class ShadowGeocoderAnswer {
    companion object {
        @JvmStatic var answer: List<Address> = emptyList()

        /** Set: the backend fails (e.g. offline) and calls the listener's onError with it. */
        @JvmStatic var error: String? = null

        /** One address in [countryCode] with the given names, as a geocoder backend would give it. */
        fun address(countryCode: String, locality: String, region: String) = Address(Locale.GERMAN).apply {
            this.countryCode = countryCode
            countryName = Locale("", countryCode).getDisplayCountry(Locale.GERMAN)
            this.locality = locality
            adminArea = region
            setAddressLine(0, "$locality, $region")
        }

        @JvmStatic @Implementation
        fun isPresent(): Boolean = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = answer.take(maxResults)

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
        error?.let { listener.onError(it) } ?: listener.onGeocode(answer.take(maxResults))
    }
}
