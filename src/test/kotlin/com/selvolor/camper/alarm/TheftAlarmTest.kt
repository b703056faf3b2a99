/*
 * Runs TheftAlarmService from arming to trigger and disarm under Robolectric, plus the refusal
 * when no alarm number is set. onMain writes the settings, and arm and disarm each produce a start
 * intent that startedService hands to a service built by hand. TheftAlarmBus.snapshot is read to
 * follow the phase. Sensor events, a GPS fix, an SMS binder and permissions are all fed in through
 * Robolectric shadows. The main looper's fake clock drives the arming delay and the repeated call.
 * The settings store and the bus are shared, so the tests reset parts of them when they finish. A
 * last test checks that MainActivity's window brightness and lock-screen flags follow the
 * published phase.
 */
package com.selvolor.camper.alarm

import android.Manifest
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Looper
import android.telephony.SmsManager
import android.view.WindowManager
import com.android.internal.telephony.ISms
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.alarm.TheftAlarmPhase.ARMED
import com.selvolor.camper.alarm.TheftAlarmPhase.ARMING
import com.selvolor.camper.alarm.TheftAlarmPhase.TRIGGERED
import com.selvolor.camper.domain.model.AlarmSensitivity
import com.selvolor.camper.domain.model.UserSettings
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.awaitValue
import com.selvolor.camper.ui.alarm.AlarmViewModel
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowServiceManager

/** The theft alarm service from arming to trigger and disarm, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class TheftAlarmTest {
    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp
    /**
     * The shadowed main looper's idleFor moves the fake clock, and the service's timed steps run
     * on it.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val sensors get() = app.getSystemService(SensorManager::class.java)!!
    private fun phase() = TheftAlarmBus.snapshot.value.phase

    private fun addAccelerometer() = shadowOf(sensors)
        .addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).setName("accel").build())

    /**
     * Settings writes on the main dispatcher while the looper turns: DataStore runs each edit in its
     * caller's context, and the app's own start-up edit waits for the main thread.
     */
    private fun onMain(block: suspend () -> Unit) {
        val job = CoroutineScope(Dispatchers.Main).launch { block() }
        // The loop tries at most 500 times, idling the looper and sleeping 10 ms each turn, so a
        // write gets at least five seconds of wall clock before the error.
        repeat(500) { if (job.isCompleted) return; looper.idle(); Thread.sleep(10) }
        error("settings write did not finish")
    }

    @get:Rule val settled = SettledDataStore()

    /** What TheftAlarmService.arm/disarm asked Android to start, handed to the service as Android does. */
    private fun startedService(): Intent = shadowOf(app).nextStartedService!!

    @Test
    fun armedAlarmTriggersOnShakeTextsBothNumbersCallsAndDisarms() {
        // The view model is built from its Factory with no activity, so only its persistence is
        // used here.
        val vm = AlarmViewModel.Factory(app).create(AlarmViewModel::class.java)
        onMain {
            // The alarm number is given with spaces around it. The later assertions expect it
            // trimmed in the SMS list and in the tel: URI, so persistContacts has to trim it.
            vm.persistContacts(" +49 170 1234567 ", "+49 160 7654321")
            // HIGH sensitivity is what makes three hits enough for the shake sequence below.
            app.settingsDataStore.update { it.copy(alarmSensitivity = AlarmSensitivity.HIGH) }
        }
        shadowOf(app).grantPermissions(
            Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
        )
        // An isms binder is registered so SmsManager has a service to reach, and ShadowSmsManager
        // then records the sent messages.
        ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() { override fun asBinder() = Binder() })
        addAccelerometer()
        val lm = app.getSystemService(LocationManager::class.java)!!
        // GPS is enabled and a fix is set before arming, so the alarm text can carry the position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.55; longitude = 10.74; accuracy = 8f; time = System.currentTimeMillis()
        })

        TheftAlarmService.arm(app)
        // arm only asks Android to start the service, so the service is built with that intent and
        // then run through onCreate and onStartCommand with startId 1.
        val service = Robolectric.buildService(TheftAlarmService::class.java, startedService()).create().startCommand(0, 1)
        // The ARMING phase may be published after startCommand returns, so the test waits on the
        // bus for it.
        TheftAlarmBus.snapshot.awaitValue { it.phase == ARMING }
        // Arming lasts twenty seconds: the phase is still ARMING at 19 s and turns ARMED after one
        // more second.
        looper.idleFor(Duration.ofSeconds(19))
        assertEquals(ARMING, phase())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(ARMED, phase())

        val accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        fun shake(x: Float) = shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accel, floatArrayOf(x, 0f, 9.81f)).setTimestamp(System.nanoTime()).build(),
        )
        listOf(0f, 3f, 0f).forEach(::shake) // at rest, then two hits: HIGH needs three
        assertEquals(ARMED, phase())
        // This fourth reading is the third change of 3 on x in a row, which completes HIGH's three
        // hits.
        shake(3f)
        assertEquals(TRIGGERED, phase())

        // ShadowSmsManager keeps the last SMS only: the SMS-only number comes after the alarm number.
        val sms = shadowOf(app.getSystemService(SmsManager::class.java)).lastSentMultipartTextMessageParams
        assertEquals("+49 160 7654321", sms.destinationAddress)
        val text = sms.parts.joinToString("")
        // The position must appear twice in the text, as plain coordinates and as a maps link,
        // both with five decimals.
        assertTrue(text, "47.55000, 10.74000" in text && "https://maps.google.com/?q=47.55000,10.74000" in text)
        // The bus lists every texted number in order: the alarm number first, then the SMS-only
        // one.
        assertEquals(listOf("+49 170 1234567", "+49 160 7654321"), TheftAlarmBus.snapshot.value.smsSentTo)
        // nextStartedActivity removes one intent per call and returns null once the queue is
        // empty, so this collects everything started so far.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val main = started.single { it.component?.className == MainActivity::class.java.name }
        assertTrue(main.getBooleanExtra(MainActivity.EXTRA_ALARM_TRIGGERED, false))
        // So far only the alarm number is called, and the SMS-only number is never dialled.
        assertEquals(listOf("tel:+49 170 1234567"), started.filter { it.action == Intent.ACTION_CALL }.map { it.dataString })
        // The call is repeated a minute later.
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(Intent.ACTION_CALL, shadowOf(app).nextStartedActivity?.action)
        assertEquals(2, TheftAlarmBus.snapshot.value.callsStarted)

        TheftAlarmService.disarm(app)
        // Disarm is handed over the same way, with startId 2.
        service.withIntent(startedService()).startCommand(0, 2)
        // After disarm the bus holds a default snapshot, and the service has stopped itself.
        assertEquals(TheftAlarmUiSnapshot(), TheftAlarmBus.snapshot.value)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        // Another 120 seconds would cover two repeat intervals, and no call may start in that
        // time.
        looper.idleFor(Duration.ofSeconds(120))
        assertNull("no call after disarm", shadowOf(app).nextStartedActivity)
        service.destroy()
        // The numbers and sensitivity are reset so later tests in the same process start from
        // empty contacts.
        onMain {
            app.settingsDataStore.update {
                it.copy(alarmPhoneNumber = "", alarmSmsPhoneNumber = "", alarmSensitivity = AlarmSensitivity.MEDIUM)
            }
        }
    }

    @Test
    fun armingIsRefusedWithoutAlarmNumber() {
        // A blank alarm number counts as none even with a valid SMS-only number.
        onMain { app.settingsDataStore.update { it.copy(alarmPhoneNumber = "  ", alarmSmsPhoneNumber = "+49 160 7654321") } }
        // An accelerometer is present, so the refusal can only come from the missing number.
        addAccelerometer()
        TheftAlarmService.arm(app)
        val service = Robolectric.buildService(TheftAlarmService::class.java, startedService()).create().startCommand(0, 1)
        val refused = TheftAlarmBus.snapshot.awaitValue { it.notice != null }
        // The refused snapshot holds only the notice, with every other field at its default.
        assertEquals(TheftAlarmUiSnapshot(notice = "Keine Alarmnummer hinterlegt – Scharfschalten abgelehnt."), refused)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        // The bus is reset so the notice does not carry over into later tests.
        TheftAlarmBus.publish(TheftAlarmUiSnapshot())
        // With a number, an SMS-only number equal to it is not texted twice.
        val contacts = AlarmContacts.from(UserSettings(alarmPhoneNumber = "+49 1", alarmSmsPhoneNumber = " +49 1 "))
        // The number is still in the SMS list once, so the alarm number itself is texted, as
        // smsSentTo showed above.
        assertEquals(AlarmContacts("+49 1", listOf("+49 1")), contacts)
    }

    @Test
    fun mainActivityDimsWhileArmedBlinksWhenTriggeredAndHandsBrightnessBack() {
        ComposeDriver.pauseFrames()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ui = ComposeDriver(activity)
        // The helper publishes a phase if one is given, lets the UI run one step and then reads
        // the window's screenBrightness.
        fun brightness(phase: TheftAlarmPhase? = null): Float {
            phase?.let { TheftAlarmBus.publish(TheftAlarmUiSnapshot(it)) }
            ui.idle(1)
            return activity.window.attributes.screenBrightness
        }
        // While ARMED, the window is dimmed to 0.01.
        assertEquals(0.01f, brightness(ARMED))
        brightness(TRIGGERED)
        assertTrue(shadowOf(activity).showWhenLocked && shadowOf(activity).turnScreenOn)
        // The blink's delay runs on kotlinx's default delay (wall clock) inside Compose effects.
        assertEquals(setOf(1f, 0.05f), List(40) { Thread.sleep(25); brightness() }.toSet())
        // IDLE hands brightness back to the system by clearing the override.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(TheftAlarmPhase.IDLE))
        // Disarmed, the app no longer shows over the lock screen or wakes it.
        assertFalse(shadowOf(activity).showWhenLocked || shadowOf(activity).turnScreenOn)
    }
}
