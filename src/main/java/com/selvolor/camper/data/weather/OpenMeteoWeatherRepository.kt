/*
 * Fetches current weather and a three-day forecast for one coordinate and maps them into domain
 * types. fetch moves the work to the IO dispatcher, download builds the query URL and reads the
 * body over HttpURLConnection, and parseReport turns the JSON into a WeatherSnapshot, a
 * DailyForecast list and a severe-weather summary. Exceptions from either step are caught in fetch
 * and rewrapped, so callers only see a Result. The class keeps no state between calls.
 */
package com.selvolor.camper.data.weather

import com.selvolor.camper.domain.weather.DailyForecast
import com.selvolor.camper.domain.weather.WeatherReport
import com.selvolor.camper.domain.weather.WeatherSnapshot
import com.selvolor.camper.domain.weather.isSevereWeatherCode
import com.selvolor.camper.domain.weather.severeHintFromDaily
import com.selvolor.camper.domain.weather.weatherCodeDescriptionDe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Current weather and a 3-day forecast from the Open-Meteo forecast API. The base URL is read from
 * the system property [BASE_URL_PROPERTY] on each call, so a run can point the app at another
 * server; without it the public service is used.
 */
class OpenMeteoWeatherRepository {

    /** Any failure (network, HTTP status, JSON) comes back as a failed Result with a German message. */
    suspend fun fetch(lat: Double, lon: Double): Result<WeatherReport> = withContext(Dispatchers.IO) {
        // recoverCatching runs the throwing lambda inside its own catch, so the result stays a
        // failure whose cause is the original exception, e.g. "Wetter nicht erreichbar (HTTP
        // 503)".
        runCatching { parseReport(download(lat, lon), lat, lon) }
            .recoverCatching { e -> throw IOException("Wetter nicht erreichbar (${e.message})", e) }
    }

    private fun download(lat: Double, lon: Double): String {
        val base = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL
        // Locale.US keeps a decimal point in %.4f under a German default locale; four decimals
        // resolve about 11 m of latitude. trimEnd('/') avoids a double slash, and timezone=auto
        // makes the daily dates local to the coordinate.
        val url = URL(
            String.format(
                Locale.US,
                "%s/v1/forecast?latitude=%.4f&longitude=%.4f&current=%s&daily=%s&forecast_days=3&timezone=auto",
                base.trimEnd('/'), lat, lon, CURRENT_VARS, DAILY_VARS,
            ),
        )
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        try {
            // responseCode sends the request; any status but 200 becomes an IOException such as
            // "HTTP 404", which fetch wraps.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on both the success and the error path.
            connection.disconnect()
        }
    }

    companion object {
        /** JVM system property that overrides [DEFAULT_BASE_URL]. */
        const val BASE_URL_PROPERTY = "selvolor.weather.url"
        const val DEFAULT_BASE_URL = "https://api.open-meteo.com"
        private const val CURRENT_VARS = "temperature_2m,weather_code,wind_speed_10m,wind_gusts_10m"
        private const val DAILY_VARS = "weather_code,temperature_2m_max,temperature_2m_min,precipitation_sum," +
            "precipitation_probability_max,wind_gusts_10m_max"

        /** Maps the API's JSON; the report carries the requested coordinates. */
        private fun parseReport(body: String, lat: Double, lon: Double): WeatherReport {
            // getJSONObject, getInt and getDouble throw JSONException when a required field is
            // missing; fetch turns that into the same failure as a network error.
            val json = JSONObject(body)
            val current = json.getJSONObject("current")
            val code = current.getInt("weather_code")
            val snapshot = WeatherSnapshot(
                temperatureC = current.getDouble("temperature_2m").toFloat(),
                weatherCode = code,
                descriptionDe = weatherCodeDescriptionDe(code),
                windKmh = current.getDouble("wind_speed_10m").toFloat(),
                windGustKmh = current.optFloatOrNull("wind_gusts_10m"),
            )
            val daily = json.getJSONObject("daily")
            val days = daily.getJSONArray("time")
            // The day count comes from the time array; required arrays shorter than it throw,
            // while a missing optional array or null entry yields null for that day.
            val forecast = (0 until days.length()).map { i ->
                val dayCode = daily.getJSONArray("weather_code").getInt(i)
                val precip = daily.optJSONArray("precipitation_sum")?.optFloatOrNull(i)
                // The probability is read as a number and truncated, e.g. 65.0 becomes 65.
                val prob = daily.optJSONArray("precipitation_probability_max")?.optFloatOrNull(i)?.toInt()
                val gust = daily.optJSONArray("wind_gusts_10m_max")?.optFloatOrNull(i)
                DailyForecast(
                    dateIso = days.getString(i),
                    weatherCode = dayCode,
                    tempMaxC = daily.getJSONArray("temperature_2m_max").getDouble(i).toFloat(),
                    tempMinC = daily.getJSONArray("temperature_2m_min").getDouble(i).toFloat(),
                    descriptionDe = weatherCodeDescriptionDe(dayCode),
                    precipMm = precip,
                    precipProbMax = prob,
                    windGustMaxKmh = gust,
                    severeHint = severeHintFromDaily(dayCode, precip, prob, gust),
                )
            }
            val today = forecast.firstOrNull()
            // The current code wins: a severe code now gives "Unwetter: …" even when today's hint
            // is also set; an empty forecast leaves today null and no daily hint.
            val severeSummary = when {
                isSevereWeatherCode(code) -> "Unwetter: ${snapshot.descriptionDe}"
                today?.severeHint == true -> "Unwettergefahr heute: ${today.descriptionDe}"
                else -> null
            }
            // severeNow is true exactly when a summary was built.
            return WeatherReport(
                current = snapshot,
                forecast = forecast,
                severeNow = severeSummary != null,
                severeSummary = severeSummary,
                latitude = lat,
                longitude = lon,
            )
        }

        /**
         * isNull is true for a missing key and for JSON null alike, so both become null; any other
         * value is read through getDouble.
         */
        private fun JSONObject.optFloatOrNull(name: String): Float? =
            if (isNull(name)) null else getDouble(name).toFloat()

        private fun org.json.JSONArray.optFloatOrNull(index: Int): Float? =
            if (isNull(index)) null else getDouble(index).toFloat()
    }
}
