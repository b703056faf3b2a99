/*
 * Season setting with two modes, summer and winter.
 */
package com.selvolor.camper.domain.model

enum class SeasonMode {
    SUMMER,
    WINTER
}
