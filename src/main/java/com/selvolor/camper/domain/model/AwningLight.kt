/*
 * Light conditions under the awning: sun, shade, mixed or night.
 */
package com.selvolor.camper.domain.model

enum class AwningLight {
    SUN,
    SHADE,
    MIXED,
    NIGHT;
}
