/*
 * Holds a sample composable that draws CamperAlignmentDisc with 18.0f, AwningSide.LEFT, two false
 * flags and an empty callback.
 */
package com.selvolor.camper.ui.components

import androidx.compose.runtime.Composable
import com.selvolor.camper.domain.model.AwningSide

internal object CamperAlignmentDiscSamples {
    val leftAwning: @Composable () -> Unit = {
        CamperAlignmentDisc(
            18.0f,
            AwningSide.LEFT,
            false,
            false,
            { },
        )
    }
}
