package com.selvolor.camper.ui.components

import androidx.compose.runtime.Composable
import com.selvolor.camper.domain.model.AwningSide

/**
 * Holds one fixed CamperAlignmentDisc call with AwningSide.LEFT, both flags false and a no-op
 * callback.
 */
internal object ComposableSingletonsCamperAlignmentDiscKt {
    val lambda_1: @Composable () -> Unit = {
        val desiredOut = AwningSide.LEFT
        CamperAlignmentDisc(
            18.0f,
            desiredOut,
            false,
            false,
            { },
        )
    }
}
