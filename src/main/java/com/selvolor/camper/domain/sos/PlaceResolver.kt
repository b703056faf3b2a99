package com.selvolor.camper.domain.sos

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale

/**
 * Kapselt den (optionalen) Android-Geocoder für Ortsnamen + Ländercode.
 */
class PlaceResolver(private val context: Context) {

    /** Versucht grobe Ortsdaten zu den Koordinaten zu holen; null ohne Geocoder oder bei Fehlern. */
    suspend fun resolve(lat: Double, lon: Double): ResolvedPlace? = withContext(Dispatchers.IO) {
        // Returns null early when the device has no geocoder backend.
        if (!Geocoder.isPresent()) return@withContext null
        try {
            // Locale.GERMAN asks for German place names where the backend provides them.
            val geocoder = Geocoder(context, Locale.GERMAN)
            @Suppress("DEPRECATION")
            val list: List<Address>? = if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the listener overload is used and its callbacks resume the
                // coroutine, a backend error with null. The blocking overload below is deprecated,
                // hence the suppression above.
                suspendCancellableCoroutine { cont ->
                    geocoder.getFromLocation(lat, lon, 1, object : Geocoder.GeocodeListener {
                        override fun onGeocode(results: MutableList<Address>) = cont.resume(results)
                        override fun onError(errorMessage: String?) = cont.resume(null)
                    })
                }
            } else {
                // This call blocks, which is why the whole function runs on Dispatchers.IO.
                geocoder.getFromLocation(lat, lon, 1)
            }
            // At most one result is requested. An empty or null list yields null.
            list?.firstOrNull()?.let {
                ResolvedPlace(
                    countryCode = it.countryCode,
                    countryName = it.countryName,
                    locality = it.locality ?: it.subAdminArea,
                    adminArea = it.adminArea,
                    addressLine = it.getAddressLine(0)
                )
            }
        } catch (_: Throwable) {
            null
        }
    }
}
