/*
 * Computes the camper drawing geometry once from a canvas size through fromCanvas, scaling every
 * dimension with the shorter canvas side; the edge getters then derive the body bounds from center
 * and size.
 */
package com.selvolor.camper.ui.components

import androidx.compose.ui.geometry.Offset
import com.selvolor.camper.domain.model.AwningSide

/**
 * Geometrie des Campers, einmal aus der Canvas-Größe berechnet:
 * Aufbau mittig, Scheibe zur Markisenseite hin verschoben.
 */
internal data class CamperLayout(
    val center: Offset,
    val bodyW: Float,
    val bodyH: Float,
    val discCenter: Offset,
    val discRadius: Float,
    val awningSide: AwningSide,
) {
    /**
     * The edges are recomputed on each read from the center and half the body width or height.
     */
    val left: Float get() = center.x - bodyW / 2f
    val right: Float get() = center.x + bodyW / 2f
    val top: Float get() = center.y - bodyH / 2f
    val bottom: Float get() = center.y + bodyH / 2f

    companion object {
        fun fromCanvas(w: Float, h: Float, awningSide: AwningSide): CamperLayout {
            // Example for a 1000 by 2000 canvas: bodyW 240, bodyH 756, awningDepth 204, discRadius
            // (153 + 240) * 0.55 = 216.15, and the disc shifts 36.72 horizontally.
            val bodyW = minOf(w, h) * 0.24f
            val bodyH = bodyW * 3.15f
            val center = Offset(w / 2f, h * 0.5f)
            val awningDepth = bodyW * 0.85f
            // Radius aus Aufbaubreite und Markisentiefe;
            // der Mittelpunkt rückt waagerecht zur Markisenseite.
            val discRadius = (awningDepth * 0.75f + bodyW) * 0.55f
            val discCenter = Offset(
                x = when (awningSide) {
                    // LEFT moves the disc toward smaller x, while its y stays on the body center.
                    AwningSide.LEFT -> center.x - awningDepth * 0.18f
                    AwningSide.RIGHT -> center.x + awningDepth * 0.18f
                },
                y = center.y,
            )
            return CamperLayout(center, bodyW, bodyH, discCenter, discRadius, awningSide)
        }
    }
}
