package com.selvolor.camper.tools

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Looper
import android.os.SystemClock
import android.telephony.SmsManager
import com.android.internal.telephony.ISms
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.ShadowGeocoderAnswer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager

/**
 * The app's start: launches MainActivity under Robolectric (the phone), plays the given steps, and
 * after each prints what the screen shows, what the app asked the phone to do, and saves a PNG.
 *
 *   mvn -q test-compile exec:exec@run-app -Dapp.steps="click:Libelle;back"
 *
 * Steps (';'-separated):
 *   click:<text>  type:<label>=<text>  slide:<label>=<value>  back  restart (the app process starts again, data kept)
 *   allow / deny  (answers the permission request the app shows)
 *   location:<lat>,<lon>[,<accuracy m>[,<altitude m>]]   geocoder:<country code>,<place>,<region>
 *   heading:<degrees>  (phone flat, top edge towards that compass heading)
 *   accel:<x>,<y>,<z>  (accelerometer values in m/s²)   wait:<seconds>  (time passes)
 *   drag:<x1>,<y1>,<x2>,<y2>  (a finger moved along a line, in dp from the window's top left)
 * -Dapp.sensors=accelerometer,compass (default) says which sensors the phone has; empty = none.
 * -Dapp.stub=off leaves the weather stub (stubs/open_meteo_stub.py) unstarted.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val native = nativeGraphicsAvailable()
        System.setProperty("robolectric.graphicsMode", if (native) "NATIVE" else "LEGACY")
        System.setProperty("app.screenshots", native.toString())
        // The weather server's local replacement (stubs/), on the port of the app's weather URL.
        val stub = if (System.getProperty("app.stub") == "off") null else ProcessBuilder(
            "python3", "stubs/open_meteo_stub.py", "--port",
            java.net.URI(System.getProperty("selvolor.weather.url")).port.toString(),
        ).inheritIO().start().also { Thread.sleep(500) }
        val result = JUnitCore().run(RunAppScenario::class.java)
        stub?.destroy()
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** Robolectric loads its native runtime (graphics) from native/<os>/<arch>/ on the class path. */
    private fun nativeGraphicsAvailable(): Boolean {
        val os = System.getProperty("os.name").lowercase()
        val arch = when (System.getProperty("os.arch")) { "amd64", "x86_64" -> "x86_64"; "aarch64", "arm64" -> "aarch64"; else -> return false }
        val (dir, ext) = when {
            os.contains("linux") -> "linux" to "so"
            os.contains("mac") -> "mac" to "dylib"
            os.contains("win") -> "windows" to "dll"
            else -> return false
        }
        return listOf("libandroid_runtime.$ext", "librobolectric-nativeruntime.$ext")
            .any { ClassLoader.getSystemResource("native/$dir/$arch/$it") != null }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [ShadowGeocoderAnswer::class])
class RunAppScenario {
    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp
    private val sensorManager get() = app.getSystemService(SensorManager::class.java)!!
    private val services = mutableMapOf<Class<*>, ServiceController<out Service>>()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var ui: ComposeDriver
    private var lastPermissionRequest: Any? = null

    @Test
    fun run() {
        val out = File(System.getProperty("app.out", "target/screens")).apply { mkdirs() }
        val shots = System.getProperty("app.screenshots") == "true"
        ComposeDriver.pauseFrames()
        // The phone's SMS service (Robolectric has none registered).
        ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() { override fun asBinder() = Binder() })
        val sensors = System.getProperty("app.sensors", "accelerometer,compass").split(',').map { it.trim() }
        if ("accelerometer" in sensors) addSensor(Sensor.TYPE_ACCELEROMETER)
        if ("compass" in sensors) listOf(Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR).forEach(::addSensor)
        // The app's managers look at the phone's sensors when the app starts: start it on this phone.
        app.onCreate()
        start()
        val steps = System.getProperty("app.steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        show(out, shots, 0, "start")
        steps.forEachIndexed { i, step ->
            println("=== screen ${i + 1}: $step")
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            val nums by lazy { arg.split(',').map { it.trim().toDouble() } }
            when (verb) {
                "click" -> ui.click(arg)
                "type" -> arg.split('=', limit = 2).let { ui.typeInto(it[0], it[1]) }
                "slide" -> arg.split('=', limit = 2).let { ui.slide(it[0], it[1].toFloat()) }
                "back" -> controller.get().onBackPressedDispatcher.onBackPressed()
                "restart" -> { controller.pause().stop().destroy(); app.onCreate(); start() }
                "allow", "deny" -> answerPermissions(verb == "allow")
                "location" -> simulateLocation(nums)
                "geocoder" -> arg.split(',').map { it.trim() }.let {
                    ShadowGeocoderAnswer.answer = listOf(ShadowGeocoderAnswer.address(it[0], it[1], it.getOrElse(2) { "" }))
                }
                "heading" -> {
                    // Rotation about the vertical axis: heading h (clockwise) is a turn of -h.
                    val half = Math.toRadians(-nums[0]) / 2
                    sendSensor(Sensor.TYPE_ROTATION_VECTOR, floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat()))
                }
                "drag" -> ui.drag(nums[0].toFloat(), nums[1].toFloat(), nums[2].toFloat(), nums[3].toFloat())
                "accel" -> sendSensor(Sensor.TYPE_ACCELEROMETER, nums.map { it.toFloat() }.toFloatArray())
                "wait" -> repeat((nums[0] * 10).toInt()) { ui.idle(1); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(84)); Thread.sleep(2) }
                else -> error("unknown step '$step'")
            }
            settle()
            show(out, shots, i + 1, step, header = false)
        }
    }

    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ui = ComposeDriver(controller.get())
        ui.idle(30)
        settle()
    }

    private fun addSensor(type: Int) =
        shadowOf(sensorManager).addSensor(SensorBuilder.newBuilder().setType(type).setName("sensor $type").build())

    private fun sendSensor(type: Int, values: FloatArray) {
        val sensor = sensorManager.getDefaultSensor(type) ?: error("the phone has no sensor of type $type")
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build(),
        )
    }

    private fun simulateLocation(nums: List<Double>) {
        val lm = app.getSystemService(LocationManager::class.java)!!
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { provider ->
            shadowOf(lm).setProviderEnabled(provider, true)
            shadowOf(lm).simulateLocation(Location(provider).apply {
                latitude = nums[0]; longitude = nums[1]; time = System.currentTimeMillis()
                // The phone's clock: LocationManager drops a fix that comes sooner than a listener's interval.
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                accuracy = nums.getOrElse(2) { 5.0 }.toFloat()
                nums.getOrNull(3)?.let { altitude = it }
            })
        }
    }

    /** The system permission dialog: grants (or refuses) what the app asked for, then reports back. */
    private fun answerPermissions(allow: Boolean) {
        val request = shadowOf(controller.get()).lastRequestedPermission ?: error("the app asked for no permission")
        val perms = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        @Suppress("DEPRECATION")
        controller.get().onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) { result })
    }

    /** Frames plus a little real time, so that work on background threads (Room, DataStore) lands. */
    private fun settle() = repeat(15) { ui.idle(4); Thread.sleep(30); handOutRequests() }

    /** What the app asked the phone to do: the phone does it (services run, the activity gets its intent). */
    private fun handOutRequests() {
        val shadowApp = shadowOf(app)
        shadowOf(controller.get()).lastRequestedPermission?.takeIf { it !== lastPermissionRequest }?.let {
            lastPermissionRequest = it
            println(">>> permission dialog: ${it.requestedPermissions.joinToString()}")
        }
        generateSequence { shadowApp.nextStartedActivity ?: shadowOf(controller.get()).nextStartedActivity }.forEach { intent ->
            if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") return@forEach
            println(">>> activity started: ${describe(intent)}")
            if (intent.component?.className == MainActivity::class.java.name) controller.newIntent(intent)
        }
        generateSequence { shadowApp.nextStartedService }.forEach { intent ->
            println(">>> service started: ${describe(intent)}")
            val cls = Class.forName(intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(cls) { Robolectric.buildService(cls as Class<Service>, intent).create() }
            service.withIntent(intent).startCommand(0, 1)
        }
        generateSequence { shadowApp.nextStoppedService }.forEach { intent ->
            println(">>> service stopped: ${describe(intent)}")
            services.remove(Class.forName(intent.component!!.className))?.destroy()
        }
        services.entries.removeAll { (_, s) -> shadowOf(s.get()).isStoppedBySelf.also { if (it) s.destroy() } }
        val sms = shadowOf(app.getSystemService(SmsManager::class.java))
        sms.lastSentTextMessageParams?.let { println(">>> SMS to ${it.destinationAddress}: ${it.text}") }
        sms.lastSentMultipartTextMessageParams?.let { println(">>> SMS to ${it.destinationAddress}: ${it.parts.joinToString("")}") }
        sms.clearLastSentTextMessageParams()
        sms.clearLastSentMultipartTextMessageParams()
    }

    private fun describe(intent: Intent): String = listOfNotNull(
        intent.action, intent.component?.shortClassName, intent.dataString, intent.type,
        intent.extras?.let { b -> b.keySet().joinToString(prefix = "extras{", postfix = "}") { "$it=${b.get(it)}" } },
    ).joinToString(" ")

    private fun show(out: File, shots: Boolean, n: Int, title: String, header: Boolean = true) {
        if (header) println("=== screen $n: $title")
        print(ui.dump())
        val lockScreen = if (shadowOf(controller.get()).showWhenLocked) ", shown over the lock screen" else ""
        controller.get().window.attributes.screenBrightness.let { println("window brightness: ${if (it < 0) "system" else it}$lockScreen") }
        if (shots) {
            val file = File(out, "%02d-%s.png".format(n, title.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-')))
            screenshot(controller.get(), file)
            println("screenshot: ${file.absolutePath}")
        }
    }

    /** Draws the activity window and, on top of a scrim, any shown dialog window into one PNG. */
    private fun screenshot(activity: Activity, file: File) {
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        // The window's brightness (the alarm dims it) shows as a dark veil.
        val brightness = activity.window.attributes.screenBrightness
        if (brightness in 0f..0.99f) canvas.drawColor(Color.argb(((1 - brightness) * 200).toInt(), 0, 0, 0))
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            val v = dialog.window?.decorView ?: continue
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((decor.width - v.width) / 2f, (decor.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
