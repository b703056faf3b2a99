/*
 * Builds the app's root Compose UI. It reads the settings view model's state to choose light or
 * dark theme, then creates the align and weather view models inside that theme and hands them to a
 * scaffold. The scaffold owns the navigation controller, a bottom navigation bar and a NavHost
 * that starts at Home and maps each destination route to its screen. Weather state is collected
 * once in the scaffold and fed into Home, together with callbacks that navigate while trimming the
 * back stack to the start destination.
 */
package com.selvolor.camper.ui

import android.app.Application
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.selvolor.camper.domain.model.DarkModePreference
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.selvoLor
import com.selvolor.camper.ui.align.AlignViewModel
import com.selvolor.camper.ui.navigation.SelvoLorDestination
import com.selvolor.camper.ui.navigation.SelvoLorNavigationItems
import com.selvolor.camper.ui.screens.alarm.AlarmScreen
import com.selvolor.camper.ui.screens.align.AlignScreen
import com.selvolor.camper.ui.screens.checklist.ChecklistScreen
import com.selvolor.camper.ui.screens.help.HelpScreen
import com.selvolor.camper.ui.screens.home.HomeScreen
import com.selvolor.camper.ui.screens.level.LevelScreen
import com.selvolor.camper.ui.screens.sos.SosScreen
import com.selvolor.camper.ui.screens.sun.SunPathScreen
import com.selvolor.camper.ui.screens.supplies.SuppliesScreen
import com.selvolor.camper.ui.screens.tripcost.TripCostScreen
import com.selvolor.camper.ui.settings.SettingsViewModel
import com.selvolor.camper.ui.theme.SelvoLorTheme
import com.selvolor.camper.ui.weather.WeatherViewModel

@Composable
fun SelvoLorApp() {
    // The cast to Application is needed because the factories below take an Application or read
    // its selvoLor services.
    val app = LocalContext.current.applicationContext as Application
    // viewModel with a factory scopes the instance to the nearest ViewModelStoreOwner, so
    // recompositions reuse the same settings view model instead of building a new one.
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModel.Factory(app),
    )
    val settingsState by settingsViewModel.uiState.collectAsStateWithLifecycle()
    // Only SYSTEM follows the device setting and recomposes when it changes. LIGHT and DARK pin
    // the theme regardless of the system.
    val darkTheme = when (settingsState.settings.darkMode) {
        DarkModePreference.SYSTEM -> isSystemInDarkTheme()
        DarkModePreference.LIGHT -> false
        DarkModePreference.DARK -> true
    }
    SelvoLorTheme(darkTheme = darkTheme) {
        // These view models are created inside the theme block but share the same owner as
        // settings, so a theme switch recomposes this block without recreating them.
        val alignViewModel: AlignViewModel = viewModel(
            factory = AlignViewModel.Factory(
                settingsDataStore = app.selvoLor.settingsDataStore,
                compassSensorManager = app.selvoLor.compassSensorManager,
            ),
        )
        val weatherViewModel: WeatherViewModel = viewModel(
            factory = WeatherViewModel.Factory(app),
        )
        SelvoLorScaffold(
            alignViewModel = alignViewModel,
            weatherViewModel = weatherViewModel,
            preferredSunDirection = settingsState.settings.preferredSunDirection,
        )
    }
}

@Composable
private fun SelvoLorScaffold(
    alignViewModel: AlignViewModel,
    weatherViewModel: WeatherViewModel,
    preferredSunDirection: PreferredSunDirection,
) {
    // currentBackStackEntryAsState turns back stack changes into state, so the bottom bar
    // recomposes with the new route after each navigation.
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the NavHost has placed its first entry, and the navigation items receive
    // that null.
    val currentRoute = navBackStackEntry?.destination?.route
    // Collected here, outside the NavHost, so Home reads the latest weather state each time it is
    // shown.
    val weatherState by weatherViewModel.uiState.collectAsStateWithLifecycle()

    // Navigates to a route, popping back to the start destination and avoiding duplicate entries.
    fun navigateFromHome(route: String) {
        navController.navigate(route) {
            // Example: from Home, opening Align and then Level leaves the stack as Home, Level.
            // popUpTo removes everything above Home, and inclusive false keeps Home itself.
            popUpTo(navController.graph.findStartDestination().id) {
                inclusive = false
                // With saveState and restoreState both false, popped screens lose their saved
                // state and reopen fresh.
                saveState = false
            }
            // launchSingleTop prevents a second copy when the route is already on top of the
            // stack.
            launchSingleTop = true
            restoreState = false
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                SelvoLorNavigationItems(
                    currentRoute = currentRoute,
                    navController = navController,
                )
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = SelvoLorDestination.Home.route,
            modifier = Modifier.padding(padding),
        ) {
            composable(SelvoLorDestination.Home.route) {
                // Location allowed later (on Sonne or SOS): Home's weather moves to the real position.
                val app = LocalContext.current.applicationContext as Application
                // Both checks are required: the flag marks that weather still waits for
                // permission, and hasPermission confirms it has since been granted.
                // LaunchedEffect(Unit) runs once each time this branch enters composition, not on
                // every recomposition.
                if (weatherState.needsLocationPermission && app.selvoLor.locationSensorManager.hasPermission()) {
                    LaunchedEffect(Unit) { weatherViewModel.onPermissionGranted() }
                }
                HomeScreen(
                    onOpenAlign = { navigateFromHome(SelvoLorDestination.Align.route) },
                    onOpenLevel = { navigateFromHome(SelvoLorDestination.Level.route) },
                    onOpenSun = { navigateFromHome(SelvoLorDestination.SunPath.route) },
                    onOpenSupplies = { navigateFromHome(SelvoLorDestination.Supplies.route) },
                    onOpenChecklist = { navigateFromHome(SelvoLorDestination.Checklist.route) },
                    onOpenTripCost = { navigateFromHome(SelvoLorDestination.TripCost.route) },
                    onOpenAlarm = { navigateFromHome(SelvoLorDestination.Alarm.route) },
                    onOpenSos = { navigateFromHome(SelvoLorDestination.Sos.route) },
                    onOpenSettings = { navigateFromHome(SelvoLorDestination.Settings.route) },
                    onOpenHelp = { navigateFromHome(SelvoLorDestination.Help.route) },
                    preferredSunDirection = preferredSunDirection,
                    weatherReport = weatherState.report,
                    weatherLoading = weatherState.loading,
                    weatherError = weatherState.error,
                )
            }
            // Align reuses the view model created in SelvoLorApp, so its state lives as long as
            // that owner rather than this back stack entry.
            composable(SelvoLorDestination.Align.route) { AlignScreen(alignViewModel) }
            composable(SelvoLorDestination.Level.route) { LevelScreen() }
            composable(SelvoLorDestination.SunPath.route) { SunPathScreen() }
            composable(SelvoLorDestination.Sos.route) { SosScreen() }
            // A new SelvoLorSettingsContent is built from the nav controller on each composition
            // of this destination and invoked with its back stack entry.
            composable(SelvoLorDestination.Settings.route) { with(SelvoLorSettingsContent(navController)) { invoke(it) } }
            composable(SelvoLorDestination.Help.route) { HelpScreen() }
            composable(SelvoLorDestination.Checklist.route) { ChecklistScreen() }
            composable(SelvoLorDestination.Supplies.route) { SuppliesScreen() }
            composable(SelvoLorDestination.Alarm.route) { AlarmScreen() }
            // Only routes registered in this builder can be reached. Navigating to any other route
            // string throws IllegalArgumentException.
            composable(SelvoLorDestination.TripCost.route) { TripCostScreen() }
        }
    }
}
