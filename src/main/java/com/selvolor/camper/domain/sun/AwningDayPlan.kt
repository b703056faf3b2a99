/*
 * Groups a time-ordered sun path into runs of equal awning light and derives breakfast and evening
 * sun windows from the SUN runs, split at noon. periods is the base step, and mealSunWindows, the
 * two labels and summaryDe each call it again on the same path rather than sharing a result.
 */
package com.selvolor.camper.domain.sun

import com.selvolor.camper.domain.model.AwningLight
import com.selvolor.camper.domain.model.SunPathPoint
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** Teilt einen Sonnenpfad in Markisen-Phasen und Sonnenfenster für Frühstück und Abend. */
object AwningDayPlan {
    private val fmt = DateTimeFormatter.ofPattern("HH:mm")
    val noon: LocalTime = LocalTime.of(12, 0)

    /**
     * Run-length grouping in list order: each period ends at the time of the last point still in
     * its state. A change between points at 08:00 and 08:15 closes the old run at 08:00 and opens
     * the next at 08:15, and a single point yields one zero-length period.
     */
    fun periods(path: List<SunPathPoint>): List<AwningPeriod> {
        if (path.isEmpty()) return emptyList()
        val out = mutableListOf<AwningPeriod>()
        var cur = path.first().awningLight
        var start = path.first().time
        for (i in 1 until path.size) {
            val p = path[i]
            if (p.awningLight != cur) {
                out.add(AwningPeriod(cur, start, path[i - 1].time))
                cur = p.awningLight
                start = p.time
            }
        }
        out.add(AwningPeriod(cur, start, path.last().time))
        return out
    }

    fun mealSunWindows(path: List<SunPathPoint>): MealSunWindows {
        val suns = periods(path).filter { it.light == AwningLight.SUN }
        val breakfast = mutableListOf<AwningPeriod>()
        val evening = mutableListOf<AwningPeriod>()
        for (p in suns) {
            when {
                // Periods ending at or before noon go to breakfast, and those starting at or after
                // noon go to evening. A run from 10:00 to 14:00 is split into 10:00–12:00 and
                // 12:00–14:00.
                !p.end.isAfter(noon) -> breakfast.add(p)
                !p.start.isBefore(noon) -> evening.add(p)
                else -> {
                    breakfast.add(AwningPeriod(p.light, p.start, noon))
                    evening.add(AwningPeriod(p.light, noon, p.end))
                }
            }
        }
        return MealSunWindows(breakfast = breakfast, evening = evening)
    }

    fun formatRanges(periods: List<AwningPeriod>): String =
        periods.joinToString(", ") { "${it.start.format(fmt)}–${it.end.format(fmt)}" }

    fun breakfastLabel(path: List<SunPathPoint>): String {
        val w = mealSunWindows(path)
        return if (w.hasBreakfast) "ca. ${formatRanges(w.breakfast)}" else "kaum / Schatten (typisch)"
    }

    fun eveningLabel(path: List<SunPathPoint>): String {
        val w = mealSunWindows(path)
        return if (w.hasEvening) "ca. ${formatRanges(w.evening)}" else "kaum / keine"
    }

    fun summaryDe(path: List<SunPathPoint>): String {
        val w = mealSunWindows(path)
        val mix = periods(path).filter { it.light == AwningLight.MIXED }
        return buildList {
            if (w.hasBreakfast) add("Frühstückssonne ${formatRanges(w.breakfast)}")
            else add("keine Frühstückssonne")
            if (w.hasEvening) add("Abendsonne ${formatRanges(w.evening)}")
            else add("keine Abendsonne")
            // The mixed-light ranges are listed only when there is neither breakfast nor evening
            // sun.
            if (mix.isNotEmpty() && !w.hasBreakfast && !w.hasEvening) {
                add("nur Mix ${formatRanges(mix)}")
            }
        }.joinToString(" · ").let { "Markise: $it" }
    }
}
