/*
 * Creates the app's shared settings store, repositories, sensor managers and calculators once per
 * process in onCreate and exposes them as read-only properties. Other code reaches them through
 * the selvoLor extension. The repositories share one database, each taking its own DAO. The only
 * background work started here is writing the camper default settings.
 */
package com.selvolor.camper

import android.app.Application
import com.selvolor.camper.data.local.SelvoLorDatabase
import com.selvolor.camper.data.preferences.SettingsDataStore
import com.selvolor.camper.data.repository.CampsiteRepository
import com.selvolor.camper.data.repository.ChecklistRepository
import com.selvolor.camper.data.repository.SupplyRepository
import com.selvolor.camper.data.repository.TripPlanRepository
import com.selvolor.camper.data.weather.OpenMeteoWeatherRepository
import com.selvolor.camper.domain.sun.SunCalculator
import com.selvolor.camper.sensors.CompassSensorManager
import com.selvolor.camper.sensors.LevelSensorManager
import com.selvolor.camper.sensors.LocationSensorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SelvoLorApp : Application() {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; Main.immediate runs launched
     * work on the main thread without re-dispatching when already there.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Assigned only in onCreate; reading any of these properties before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settingsDataStore: SettingsDataStore
        private set
    lateinit var campsiteRepository: CampsiteRepository
        private set
    lateinit var checklistRepository: ChecklistRepository
        private set
    lateinit var supplyRepository: SupplyRepository
        private set
    lateinit var tripPlanRepository: TripPlanRepository
        private set
    lateinit var compassSensorManager: CompassSensorManager
        private set
    lateinit var locationSensorManager: LocationSensorManager
        private set
    lateinit var levelSensorManager: LevelSensorManager
        private set
    lateinit var sunCalculator: SunCalculator
        private set
    lateinit var weatherRepository: OpenMeteoWeatherRepository
        private set

    override fun onCreate() {
        super.onCreate()
        settingsDataStore = SettingsDataStore(this)
        // Launched rather than awaited, so onCreate returns before the defaults are written.
        appScope.launch { settingsDataStore.ensureCamperDefaults() }
        // One database instance feeds all four repositories below.
        val database = SelvoLorDatabase.getInstance(this)
        campsiteRepository = CampsiteRepository(database.campsiteDao())
        checklistRepository = ChecklistRepository(database.checklistDao())
        supplyRepository = SupplyRepository(database.supplyDao())
        tripPlanRepository = TripPlanRepository(database.tripSegmentDao())
        compassSensorManager = CompassSensorManager(this)
        locationSensorManager = LocationSensorManager(this)
        levelSensorManager = LevelSensorManager(this)
        sunCalculator = SunCalculator()
        weatherRepository = OpenMeteoWeatherRepository()
    }
}

/**
 * The process's [SelvoLorApp]; the manifest names it as the application class, so the cast holds
 * for every Application of this app.
 */
val Application.selvoLor: SelvoLorApp
    get() = this as SelvoLorApp
