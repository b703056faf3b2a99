/*
 * Renders the settings screen and turns each of its six menu callbacks into a navigation call to a
 * fixed destination route, all through one shared NavHostController.
 */
package com.selvolor.camper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvolor.camper.ui.navigation.SelvoLorDestination
import com.selvolor.camper.ui.screens.settings.SettingsScreen

internal class SelvoLorSettingsContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Each lambda calls navigate with only the route string and no other options.
        SettingsScreen(
            onHelpClick = { navController.navigate(SelvoLorDestination.Help.route) },
            onSosClick = { navController.navigate(SelvoLorDestination.Sos.route) },
            onChecklistClick = { navController.navigate(SelvoLorDestination.Checklist.route) },
            onSuppliesClick = { navController.navigate(SelvoLorDestination.Supplies.route) },
            onAlarmClick = { navController.navigate(SelvoLorDestination.Alarm.route) },
            onTripCostClick = { navController.navigate(SelvoLorDestination.TripCost.route) },
        )
    }
}
