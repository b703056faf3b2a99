package com.selvolor.camper.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/**
 * The bottom bar's entries, in [SelvoLorDestination.bottomBarItems] order. Each one pops back to
 * the start destination, so Back from a bar screen returns to Home.
 */
@Composable
fun RowScope.SelvoLorNavigationItems(
    currentRoute: String?,
    navController: NavHostController,
) {
    SelvoLorDestination.bottomBarItems.forEach { destination ->
        NavigationBarItem(
            selected = currentRoute == destination.route,
            onClick = {
                navController.navigate(destination.route) {
                    popUpTo(navController.graph.findStartDestination().id)
                    launchSingleTop = true
                }
            },
            icon = { Icon(destination.icon, contentDescription = null) },
            label = { Text(destination.label) },
        )
    }
}
