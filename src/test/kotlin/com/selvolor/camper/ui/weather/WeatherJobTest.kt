/*
 * Tests the Home screen's weather against a local Python Open-Meteo stub. The stub is started on a
 * free port before each test and destroyed after it, and the repository is pointed at it through a
 * system property. The first test renders MainActivity and checks the shown texts and the report's
 * coordinates and severe flags. It then grants location and simulates a fix, so that returning to
 * Home loads weather for that position. The second test stops the stub first and expects an error
 * text and no report.
 */
package com.selvolor.camper.ui.weather

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.ViewModelProvider
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.data.weather.OpenMeteoWeatherRepository
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.awaitValue
import java.net.ServerSocket
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The weather on Home comes from the (replacement) Open-Meteo server of stubs/. */
@RunWith(RobolectricTestRunner::class)
class WeatherJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp
    /**
     * Binding port 0 lets the OS choose a free port. The socket is closed right away, and that
     * port number is handed to the stub.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private lateinit var stub: Process

    @Before
    fun startStub() {
        stub = ProcessBuilder("python3", "stubs/open_meteo_stub.py", "--port", "$port").inheritIO().start()
        // The property is set before any activity or view model is created, so their requests go
        // to the stub.
        System.setProperty(OpenMeteoWeatherRepository.BASE_URL_PROPERTY, "http://127.0.0.1:$port")
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds until a TCP connect succeeds, so the tests do not start
        // before the stub is listening.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < end) { "weather stub did not start" }
            Thread.sleep(50)
        }
    }

    @After
    fun stopStub() {
        stub.destroy()
    }

    @Test
    fun homeShowsTheServersWeatherForTheFallbackPlace() {
        ComposeDriver.pauseFrames()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ui = ComposeDriver(activity)
        ui.waitForText("⚠ 18° · Gewitter")
        ui.node("12/26 km/h")
        ui.node("8–21°", substring = true)
        // A separately created view model also loads the report. Latitude 51.1657, with no
        // location permission granted yet, is the fallback place.
        val report = WeatherViewModel.Factory(app).create(WeatherViewModel::class.java)
            .uiState.awaitValue { it.report != null }.report!!
        assertEquals(51.1657, report.latitude, 1e-9)
        // Only the first forecast day carries a severe hint, which matches the warning sign in the
        // Home text and the summary below.
        assertEquals(listOf(true, false, false), report.forecast.map { it.severeHint })
        assertEquals("Unwetter: Gewitter", report.severeSummary)

        // Location allowed later (as on Sonne): back on Home, the weather is that of the position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.26; longitude = 11.39; time = System.currentTimeMillis() })
        // Navigating away and back to Home gives the screen a chance to reload now that the
        // permission is granted.
        ui.click("Libelle")
        ui.click("Home")
        // Going through the activity's ViewModelProvider returns the instance the activity holds,
        // not a new one.
        ViewModelProvider(activity, WeatherViewModel.Factory(app))[WeatherViewModel::class.java]
            .uiState.awaitValue { it.report?.latitude == 47.26 }
    }

    @Test
    fun unreachableServerGivesAnErrorText() {
        stub.destroy()
        // waitFor blocks until the stub process has exited, so the view model's request cannot
        // reach a server that is still shutting down.
        stub.waitFor()
        val state = WeatherViewModel.Factory(app).create(WeatherViewModel::class.java)
            .uiState.awaitValue(15_000) { !it.loading && it.error != null }
        // The error text is also the assertion message, so a failure shows what was actually
        // reported.
        assertTrue(state.error!!, state.error!!.startsWith("Wetter nicht erreichbar"))
        assertEquals(null, state.report)
    }
}
