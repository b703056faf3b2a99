package com.selvolor.camper.domain.sun

import com.selvolor.camper.domain.model.AwningLight
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.DaySunForecast
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.domain.model.SeasonMode
import com.selvolor.camper.domain.model.SunPathPoint
import com.selvolor.camper.domain.model.SunPosition
import com.selvolor.camper.domain.model.normalizeHeading
import com.selvolor.camper.domain.model.shortestAngleDelta
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import org.shredzone.commons.suncalc.SunTimes
import kotlin.math.abs

/**
 * Berechnung von Sonnenstand und Tageskurve über commons-suncalc.
 *
 * Kern der App-Logik: [classifyAwningLight] ordnet das Markisen-Licht an einem
 * Zeitpunkt in SUN/MIXED/SHADE/NIGHT ein.
 */
class SunCalculator {

    /**
     * Erzeugt die komplette Tagesprognose für [date] und [latitude]/[longitude].
     *
     * Die Methode sampled den Sonnenstand alle 15 Minuten, berechnet für jeden
     * Zeitpunkt die Markisen-Sicht und den Elevationswinkel.
     *
     * @param now aktueller Zeitpunkt (Default: jetzt) – für die Live-Position.
     */
    fun forecast(
        latitude: Double,
        longitude: Double,
        date: LocalDate = LocalDate.now(),
        zoneId: ZoneId = ZoneId.systemDefault(),
        awningSide: AwningSide = AwningSide.RIGHT,
        seasonMode: SeasonMode = SeasonMode.SUMMER,
        preferredDirection: PreferredSunDirection = PreferredSunDirection.SW,
        now: ZonedDateTime = ZonedDateTime.now(zoneId),
    ): DaySunForecast {
        // Out-of-range coordinates are clamped, not rejected; latitude stops 0.1° short of either
        // pole.
        val lat = latitude.coerceIn(-89.9, 89.9)
        val lon = longitude.coerceIn(-180.0, 180.0)

        val noon = date.atTime(12, 0).atZone(zoneId)
        // The search covers this date from midnight, one day long. Rise, set and noon can come
        // back null when the sun does not rise or set that day, for example during polar day or
        // polar night.
        val timesLib = SunTimes.compute().on(noon).midnight().oneDay().at(lat, lon).execute()
        val sunTimes = com.selvolor.camper.domain.model.SunTimes(
            sunrise = timesLib.rise?.withZoneSameInstant(zoneId)?.toLocalTime(),
            sunset = timesLib.set?.withZoneSameInstant(zoneId)?.toLocalTime(),
            solarNoon = timesLib.noon?.withZoneSameInstant(zoneId)?.toLocalTime(),
            dateTime = now.toLocalDateTime(),
        )

        val path = mutableListOf<SunPathPoint>()
        // There are 96 samples, from 00:00 to 23:45. The minutes are added as elapsed time, so on
        // a daylight-saving day the local clock labels shift by the change in offset.
        for (minuteOfDay in 0 until 24 * 60 step 15) {
            val t = date.atStartOfDay(zoneId).plusMinutes(minuteOfDay.toLong())
            val pos = positionAt(lat, lon, t)
            path.add(
                SunPathPoint(
                    time = t.toLocalTime(),
                    azimuthDeg = pos.azimuthDeg,
                    elevationDeg = pos.elevationDeg,
                    awningLight = classifyAwningLight(
                        pos.azimuthDeg, pos.elevationDeg, awningSide, seasonMode, preferredDirection
                    ),
                ),
            )
        }

        // This uses `now`, not `date`, so the live position may belong to a different day than the
        // path.
        val current = positionAt(lat, lon, now)
        val currentLight = classifyAwningLight(
            current.azimuthDeg, current.elevationDeg, awningSide, seasonMode, preferredDirection
        )

        return DaySunForecast(
            times = sunTimes,
            path = path,
            current = current,
            currentAwningLight = currentLight,
        )
    }

    /** Sonnenposition zu einem einzelnen Zeitpunkt. */
    fun positionAt(latitude: Double, longitude: Double, at: ZonedDateTime): SunPosition {
        val pos = org.shredzone.commons.suncalc.SunPosition.compute()
            .on(at).at(latitude, longitude).execute()
        return SunPosition(
            azimuthDeg = normalizeHeading(pos.azimuth.toFloat()),
            elevationDeg = pos.altitude.toFloat(),
            time = at.toLocalDateTime(),
        )
    }

    /**
     * Klassifiziert das Markisen-Licht.
     *
     * Logik:
     * 1. Sonne unter 0° Elevation → NIGHT.
     * 2. Elevation < 8° / 5° (Sommer/Winter) → SHADE.
     * 3. Sonne in der Markisenrichtung (±70° / ±55°, mind. 2° über der Mindesthöhe) → SUN.
     * 4. Sonne seitlich (Kegel + 40°) → MIXED.
     * 5. Sonne auf der Rückseite → SHADE.
     */
    fun classifyAwningLight(
        azimuthDeg: Float,
        elevationDeg: Float,
        awningSide: AwningSide,
        seasonMode: SeasonMode,
        preferredDirection: PreferredSunDirection = PreferredSunDirection.SW,
    ): AwningLight {
        val minElevation = when (seasonMode) {
            SeasonMode.SUMMER -> 8f
            SeasonMode.WINTER -> 5f
        }
        // NIGHT is tested first because any elevation below 0° is also below the minimum
        // elevation.
        if (elevationDeg < 0f) return AwningLight.NIGHT
        if (elevationDeg < minElevation) return AwningLight.SHADE

        // Basis-Richtung: bevorzugte Außenrichtung + Markisenseite-Bias.
        val awningBias = when (awningSide) {
            AwningSide.RIGHT -> +8f
            AwningSide.LEFT -> -8f
        }
        // The awning side shifts the facing by 8°. For example, a preferred azimuth of 200° gives
        // 208° for RIGHT and 192° for LEFT.
        val awningFacing = normalizeHeading(preferredDirection.azimuthDeg + awningBias)

        // The absolute shortest difference is used, so the cones are symmetric around the facing.
        val delta = abs(shortestAngleDelta(azimuthDeg, awningFacing))
        val halfCone = when (seasonMode) {
            SeasonMode.SUMMER -> 70f
            SeasonMode.WINTER -> 55f
        }
        // The MIXED band reaches 110° in summer and 95° in winter on each side.
        val mixedCone = halfCone + 40f

        return when {
            // SUN needs 10° of elevation in summer or 7° in winter. Between 8° and 10° in summer,
            // sun inside the cone falls through to MIXED.
            delta <= halfCone && elevationDeg >= minElevation + 2f -> AwningLight.SUN
            delta <= mixedCone -> AwningLight.MIXED
            else -> AwningLight.SHADE
        }
    }
}
