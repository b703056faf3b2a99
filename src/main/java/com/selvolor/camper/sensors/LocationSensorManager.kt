package com.selvolor.camper.sensors

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Position from the platform LocationManager. Every call checks the permission itself, so callers
 * may ask before it is granted and get null or no updates.
 */
class LocationSensorManager(private val context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** True when fine or coarse location is granted. */
    fun hasPermission(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * The newest last known fix of the GPS, network and fused providers, without waiting; null
     * without permission or when no provider has a fix.
     */
    @SuppressLint("MissingPermission")
    fun lastKnownLocation(): GeoLocation? {
        if (!hasPermission()) return null
        return LAST_KNOWN_PROVIDERS
            // A provider the device lacks throws on some versions; it simply has no fix.
            .mapNotNull { runCatching { locationManager.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
            ?.toGeoLocation()
    }

    /**
     * Live fixes from the enabled GPS and network providers, delivered on the main looper while
     * collected; the updates are removed when collection stops. Without permission it emits
     * nothing.
     */
    @SuppressLint("MissingPermission")
    fun locationUpdates(): Flow<GeoLocation> = callbackFlow {
        // All four callbacks are implemented: before API 30 the platform declares them abstract.
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                trySend(location.toGeoLocation())
            }

            override fun onProviderEnabled(provider: String) = Unit

            override fun onProviderDisabled(provider: String) = Unit

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
        }
        if (hasPermission()) {
            UPDATE_PROVIDERS.filter { locationManager.isProviderEnabled(it) }.forEach { provider ->
                locationManager.requestLocationUpdates(
                    provider,
                    UPDATE_INTERVAL_MS,
                    UPDATE_DISTANCE_M,
                    listener,
                    Looper.getMainLooper(),
                )
            }
        }
        awaitClose { locationManager.removeUpdates(listener) }
    }

    private companion object {
        val LAST_KNOWN_PROVIDERS = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER,
        )
        val UPDATE_PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        const val UPDATE_INTERVAL_MS = 2_000L
        const val UPDATE_DISTANCE_M = 1f
    }
}

private fun Location.toGeoLocation() = GeoLocation(
    latitude = latitude,
    longitude = longitude,
    accuracyMeters = if (hasAccuracy()) accuracy else null,
    altitudeMeters = if (hasAltitude()) altitude else null,
)
