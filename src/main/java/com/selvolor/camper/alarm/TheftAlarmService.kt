/*
 * Runs the theft alarm as a started service whose state lives in a few jobs and fields touched
 * only on the main thread. arm launches a countdown job that ends by registering the service as
 * its own accelerometer listener with a fresh MotionHitCounter. onSensorChanged feeds that counter
 * and calls trigger once it reports enough hits; trigger then starts the siren, brings
 * MainActivity forward, sends the SMS and schedules the calls. stopAll is the teardown shared by
 * arm, disarm and onDestroy, and it runs before every new arm so no old job or listener survives.
 * Phase changes replace the TheftAlarmBus snapshot, while notices, SMS numbers and call counts are
 * merged into it.
 */
package com.selvolor.camper.alarm

import android.Manifest
import android.app.Service
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.IBinder
import android.telephony.SmsManager
import com.selvolor.camper.MainActivity
import com.selvolor.camper.selvoLor
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Plain started service behind the theft alarm. [ACTION_ARM] reads the numbers and sensitivity
 * from the settings, counts down [ARMING_SECONDS] and then watches the accelerometer;
 * [ACTION_DISARM] stops everything and ends the service. Every step is published on
 * TheftAlarmBus. Sensor events and all coroutines run on the main thread.
 */
class TheftAlarmService : Service(), SensorEventListener {

    /**
     * SupervisorJob keeps one failing job (countdown, siren, calls) from cancelling the others;
     * Main.immediate puts the coroutines on the same thread as the sensor callbacks, so the fields
     * below are never touched concurrently.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Lazy, so the system service is fetched only once the Service has its context; either manager
     * may be null, hence the safe calls throughout.
     */
    private val sensorManager by lazy { getSystemService(SensorManager::class.java) }
    private val audioManager by lazy { getSystemService(AudioManager::class.java) }

    private var armJob: Job? = null
    private var sirenJob: Job? = null
    private var callJob: Job? = null
    /**
     * Non-null only while ARMED; onSensorChanged ignores events while it is null, so clearing it
     * stops counting even before the listener is unregistered.
     */
    private var hitCounter: MotionHitCounter? = null
    /**
     * Set when an arm succeeds and read by trigger; stopAll does not clear it.
     */
    private var contacts: AlarmContacts? = null
    /** Alarm stream volume before the siren raised it; restored when the siren stops. */
    private var savedAlarmVolume: Int? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing or unknown action does nothing, but the service has still been started and
        // keeps running.
        when (intent?.action) {
            ACTION_ARM -> arm()
            ACTION_DISARM -> disarm()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopAll()
        // Runs after stopAll, so any job still alive ends here too and nothing launched on this
        // scope afterwards will run.
        scope.cancel()
        // Killed while running: the screen must not keep showing an alarm that no longer watches.
        TheftAlarmBus.update { if (it.phase == TheftAlarmPhase.IDLE) it else TheftAlarmUiSnapshot() }
        super.onDestroy()
    }

    /** Also re-arms from TRIGGERED: siren, calls and the old countdown are stopped first. */
    private fun arm() {
        // A second ARM while ARMING therefore restarts the countdown at 20 instead of running two
        // countdowns side by side.
        stopAll()
        armJob = scope.launch {
            // first() reads the settings once; changes made later do not affect this arming.
            val settings = application.selvoLor.settingsDataStore.settings.first()
            val target = AlarmContacts.from(settings)
            val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            // Either failure publishes a fresh IDLE snapshot carrying only the notice and stops
            // the service, so no earlier phase stays on screen.
            if (target == null || accelerometer == null) {
                val notice = if (target == null) {
                    "Keine Alarmnummer hinterlegt – Scharfschalten abgelehnt."
                } else {
                    "Kein Beschleunigungssensor – Alarm nicht möglich."
                }
                TheftAlarmBus.publish(TheftAlarmUiSnapshot(notice = notice))
                stopSelf()
                return@launch
            }
            contacts = target
            // Example: ARMING is published with 20, 19 … 1, each followed by one second, so ARMED
            // comes about 20 s after ARM; cancelling armJob during a delay ends the countdown
            // before the listener is registered.
            for (left in ARMING_SECONDS downTo 1) {
                TheftAlarmBus.publish(TheftAlarmUiSnapshot(TheftAlarmPhase.ARMING, armingSecondsLeft = left))
                delay(1_000)
            }
            // The counter exists before registration, so the first event already finds it; that
            // first reading only sets the baseline.
            hitCounter = MotionHitCounter(settings.alarmSensitivity)
            sensorManager?.registerListener(this@TheftAlarmService, accelerometer, SensorManager.SENSOR_DELAY_UI)
            TheftAlarmBus.publish(TheftAlarmUiSnapshot(TheftAlarmPhase.ARMED))
        }
    }

    private fun disarm() {
        stopAll()
        TheftAlarmBus.publish(TheftAlarmUiSnapshot())
        stopSelf()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Null outside ARMED, including right after trigger, so events still queued cannot trigger
        // a second time.
        val counter = hitCounter ?: return
        if (counter.onReading(event.values[0], event.values[1], event.values[2])) trigger()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun trigger() {
        val target = contacts ?: return
        // Cleared before unregistering, so events already on their way return early in
        // onSensorChanged.
        hitCounter = null
        sensorManager?.unregisterListener(this)
        TheftAlarmBus.publish(TheftAlarmUiSnapshot(TheftAlarmPhase.TRIGGERED))
        startSiren()
        // REORDER_TO_FRONT with SINGLE_TOP brings an existing MainActivity forward instead of
        // stacking a new one; NEW_TASK is required because a Service has no activity task of its
        // own.
        startActivity(
            Intent(this, MainActivity::class.java)
                .putExtra(MainActivity.EXTRA_ALARM_TRIGGERED, true)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                ),
        )
        sendAlarmSms(target)
        // Calls start at 0, 60 s and 120 s after trigger; a refused attempt only adds a notice,
        // and stopAll cancels the attempts still pending.
        callJob = scope.launch {
            repeat(CALL_ATTEMPTS) { attempt ->
                if (attempt > 0) delay(CALL_INTERVAL_MS)
                placeCall(target.callNumber)
            }
        }
    }

    /** Two alternating tones on the alarm stream at full volume, until stopAll. */
    private fun startSiren() {
        audioManager?.let { am ->
            savedAlarmVolume = am.getStreamVolume(AudioManager.STREAM_ALARM)
            am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0)
        }
        sirenJob = scope.launch {
            // The constructor throws when the audio system refuses; SMS and calls go out anyway.
            val tone = runCatching { ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME) }
                .getOrNull() ?: return@launch
            try {
                var high = true
                while (isActive) {
                    // Each step starts a 450 ms tone and waits 450 ms, so the two tones alternate
                    // about twice a second; cancelling sirenJob ends the loop at the delay.
                    tone.startTone(if (high) ToneGenerator.TONE_DTMF_D else ToneGenerator.TONE_DTMF_1, SIREN_STEP_MS)
                    high = !high
                    delay(SIREN_STEP_MS.toLong())
                }
            } finally {
                // finally also runs on cancellation, so the ToneGenerator is released whenever the
                // siren stops.
                tone.release()
            }
        }
    }

    /** The app context's SmsManager (API 31+); getDefault() below that, where the first is null. */
    private fun sendAlarmSms(target: AlarmContacts) {
        if (!granted(Manifest.permission.SEND_SMS)) {
            addNotice("SMS nicht gesendet: Berechtigung fehlt.")
            return
        }
        val locations = application.selvoLor.locationSensorManager
        // Without location permission or any fix the SMS still goes out, and TheftAlarmSms writes
        // the position as not available.
        val location = if (locations.hasPermission()) locations.lastKnownLocation() else null
        val sms = application.getSystemService(SmsManager::class.java)
            ?: @Suppress("DEPRECATION") SmsManager.getDefault()
        try {
            // divideMessage splits a text too long for one SMS; sendMultipartTextMessage sends
            // those parts as one message to each number.
            val parts = sms.divideMessage(TheftAlarmSms.build(LocalDateTime.now(), location))
            target.smsNumbers.forEach { sms.sendMultipartTextMessage(it, null, parts, null, null) }
        } catch (e: UnsupportedOperationException) {
            // Thrown on devices without SMS; siren and calls go on.
            addNotice("SMS nicht möglich: Gerät ohne SMS-Funktion.")
            return
        }
        // Reached only when every send returned without the exception; it lists the numbers handed
        // to SmsManager, not delivery, since no sent or delivery intents are passed.
        TheftAlarmBus.update { it.copy(smsSentTo = target.smsNumbers) }
    }

    private fun placeCall(number: String) {
        if (!granted(Manifest.permission.CALL_PHONE)) {
            addNotice("Anruf nicht gestartet: Berechtigung fehlt.")
            return
        }
        try {
            startActivity(
                Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            // Counted as soon as the call activity starts; it says nothing about whether the call
            // connected.
            TheftAlarmBus.update { it.copy(callsStarted = it.callsStarted + 1) }
        } catch (e: ActivityNotFoundException) {
            addNotice("Anruf nicht möglich: kein Telefon.")
        }
    }

    private fun stopAll() {
        armJob?.cancel()
        sirenJob?.cancel()
        callJob?.cancel()
        // Called in every phase; a listener that is not registered is simply not removed.
        sensorManager?.unregisterListener(this)
        hitCounter = null
        // Restores the volume saved by startSiren and forgets it, so a second stopAll leaves the
        // volume alone.
        savedAlarmVolume?.let { audioManager?.setStreamVolume(AudioManager.STREAM_ALARM, it, 0) }
        savedAlarmVolume = null
    }

    private fun granted(permission: String) =
        checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** Same notice is not repeated, so three refused calls give one line. */
    private fun addNotice(text: String) {
        // Example: notice "A", then addNotice("B") gives "A\nB"; adding "A" again changes nothing
        // because contains finds it in the joined text.
        TheftAlarmBus.update { s ->
            if (s.notice?.contains(text) == true) s else s.copy(notice = listOfNotNull(s.notice, text).joinToString("\n"))
        }
    }

    companion object {
        const val ACTION_ARM = "com.selvolor.camper.alarm.ARM"
        const val ACTION_DISARM = "com.selvolor.camper.alarm.DISARM"
        const val ARMING_SECONDS = 20
        const val CALL_ATTEMPTS = 3
        const val CALL_INTERVAL_MS = 60_000L
        private const val SIREN_STEP_MS = 450

        /**
         * Both helpers route through startService, so the action reaches onStartCommand and, on
         * ARM, creates the service when it is not running.
         */
        fun arm(context: Context) {
            context.startService(Intent(context, TheftAlarmService::class.java).setAction(ACTION_ARM))
        }

        fun disarm(context: Context) {
            context.startService(Intent(context, TheftAlarmService::class.java).setAction(ACTION_DISARM))
        }
    }
}
