/*
 * Holds SUN periods split at noon into breakfast and evening lists, where an empty list means
 * none.
 */
package com.selvolor.camper.domain.sun

data class MealSunWindows(
    val breakfast: List<AwningPeriod>,
    val evening: List<AwningPeriod>,
) {
    val hasBreakfast get() = breakfast.isNotEmpty()
    val hasEvening get() = evening.isNotEmpty()
}
