/*
 * Defines the app's navigation destinations as one enum in which each entry pairs a route string
 * with a display label and an outlined Material icon, while the companion object picks the subset
 * for the bottom bar.
 */
package com.selvolor.camper.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.CrisisAlert
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LocalGroceryStore
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each constant carries its own route, so looking up a destination by route string depends on
 * these strings staying distinct.
 */
enum class SelvoLorDestination(
    val route: String,
    val label: String,
    val icon: ImageVector
) {
    Home("home", "Home", Icons.Outlined.Home),
    Align("align", "Ausrichten", Icons.Outlined.Explore),
    Level("level", "Libelle", Icons.Outlined.Straighten),
    SunPath("sun", "Sonne", Icons.Outlined.WbSunny),
    Sos("sos", "SOS", Icons.Outlined.CrisisAlert),
    Settings("settings", "Mehr", Icons.Outlined.Settings),

    // Secondary destinations, not part of the bottom bar
    Help("help", "Hilfe", Icons.Outlined.HelpOutline),
    Checklist("checklist", "Wartung", Icons.Outlined.Build),
    Supplies("supplies", "Vorräte", Icons.Outlined.LocalGroceryStore),
    Alarm("alarm", "Alarm", Icons.Outlined.Security),
    TripCost("tripcost", "Kosten", Icons.Outlined.Calculate);

    companion object {
        /**
         * Holds five entries in declaration order, leaving out Sos (although it sits among the
         * first six constants) and every secondary destination.
         */
        val bottomBarItems = listOf(Home, Align, Level, SunPath, Settings)
    }
}
