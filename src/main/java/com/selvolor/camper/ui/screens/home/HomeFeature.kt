package com.selvolor.camper.ui.screens.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One Home tile: id is stable, title and subtitle are the German texts, accent tints the icon.
 */
data class HomeFeature(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val accent: Color,
    val onClick: () -> Unit,
)
