/*
 * Renders a rounded, tinted weather panel that shows one of three states: a loading line, the
 * report, or an error line. Once a report exists it wins over both loading and error, so earlier
 * data stays on screen while a refresh runs. In non-compact mode the error is then added as a
 * quiet note below it. The compact flag shrinks spacing and text and moves the severe-weather
 * marker into the current-conditions line. It also drops the separate warning headline and the
 * error note.
 */
package com.selvolor.camper.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.selvolor.camper.domain.weather.DailyForecast
import com.selvolor.camper.domain.weather.WeatherReport
import com.selvolor.camper.ui.theme.AlignBad

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.math.roundToInt

@Composable
fun WeatherStrip(
    report: WeatherReport?,
    loading: Boolean,
    error: String?,
    modifier: Modifier = Modifier,
    /** Kompakte Darstellung: kleinere Abstände, ohne eigene Warnzeile und Fehlertext */
    compact: Boolean = false,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                RoundedCornerShape(if (compact) 10.dp else 14.dp),
            )
            .padding(horizontal = if (compact) 10.dp else 12.dp, vertical = if (compact) 5.dp else 8.dp),
    ) {
        when {
            // The loading text appears only while no report exists yet. If loading is true but a
            // report is present, the report branch below renders instead.
            loading && report == null ->
                Text(
                    "Wetter wird geladen…",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            report != null -> {
                val cur = report.current
                // The headline needs both severeNow and a non-null summary. In compact mode the
                // warning appears only as the ⚠ prefix and red colour of the current-conditions
                // text.
                if (!compact && report.severeNow && report.severeSummary != null) {
                    Text(
                        "⚠ ${report.severeSummary}",
                        style = MaterialTheme.typography.labelLarge,
                        color = AlignBad,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(4.dp))
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // For example, temperatureC 17.6 becomes "18° · " followed by the German
                    // description. In compact mode under a severe warning it becomes "⚠ 18° · …".
                    val left = buildString {
                        if (compact && report.severeNow) append("⚠ ")
                        append("${cur.temperatureC.roundToInt()}° · ${cur.descriptionDe}")
                    }
                    // weight(1f) gives this text all the width the wind label leaves over. A long
                    // description is therefore cut with an ellipsis, and the wind figures are
                    // never squeezed.
                    Text(
                        left,
                        style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.titleSmall,
                        color = if (compact && report.severeNow) AlignBad
                        else MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // A Spacer has no content, so the 4 dp of padding on each side produces an 8
                    // dp gap between the two texts.
                    Spacer(Modifier.padding(horizontal = 4.dp))
                    Text(
                        buildString {
                            // Wind 12.4 with gust 30.7 gives "12/31 km/h". Without a gust value it
                            // gives just "12 km/h".
                            append("${cur.windKmh.roundToInt()}")
                            cur.windGustKmh?.let { append("/${it.roundToInt()}") }
                            append(" km/h")
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
                if (report.forecast.isNotEmpty()) {
                    Spacer(Modifier.height(if (compact) 3.dp else 4.dp))
                    // The pattern gives the abbreviated German weekday name, so labels stay German
                    // whatever the device locale is.
                    val dayFmt = DateTimeFormatter.ofPattern("EE", Locale.GERMAN)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // At most three days are shown, each taking an equal share of the row
                        // width. If dateIso does not parse as an ISO local date, the label falls
                        // back to its last five characters, which for a yyyy-MM-dd string is the
                        // month and day.
                        report.forecast.take(3).forEach { d: DailyForecast ->
                            val day = runCatching { LocalDate.parse(d.dateIso).format(dayFmt) }
                                .getOrElse { d.dateIso.takeLast(5) }
                            // The "!" after the day label is a second marker for a severe hint,
                            // besides the red colour. It keeps the hint visible without relying on
                            // colour alone.
                            val warn = if (d.severeHint) "!" else ""
                            val txt = if (compact) {
                                "$day$warn ${d.tempMinC.roundToInt()}–${d.tempMaxC.roundToInt()}°"
                            } else {
                                // Rain is shown only in full mode and only when precipMm is known.
                                // For example, min 8.4, max 19.5, rain 2.6 with a hint gives
                                // "<day>! 8–20° · 3mm".
                                val rain = d.precipMm?.let { " · ${it.roundToInt()}mm" } ?: ""
                                "$day$warn ${d.tempMinC.roundToInt()}–${d.tempMaxC.roundToInt()}°$rain"
                            }
                            Text(
                                txt,
                                style = MaterialTheme.typography.labelSmall,
                                color = if (d.severeHint) AlignBad else MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
                // Here the error is shown in the muted colour as a side note, so a failed refresh
                // does not hide the last good report.
                if (!compact && error != null) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        error,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // This branch is reached only when no report exists and loading is false. With no
            // report, no loading and no error, the panel stays empty but still draws its
            // background and padding.
            error != null ->
                Text(
                    error,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    maxLines = 1,
                )
        }
    }
}
