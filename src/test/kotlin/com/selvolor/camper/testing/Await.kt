package com.selvolor.camper.testing

import android.os.Looper
import com.selvolor.camper.SelvoLorApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Keeps the flow collected on the main thread (so WhileSubscribed sources run) and lets the main
 * looper and a little real time pass until [cond] holds for its value; fails after [timeoutMs].
 */
fun <T> StateFlow<T>.awaitValue(timeoutMs: Long = 5_000, cond: (T) -> Boolean): T {
    val job = CoroutineScope(Dispatchers.Main).launch { collect {} }
    try {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond(value)) return value
            check(System.currentTimeMillis() < end) { "timed out; last value: $value" }
            Thread.sleep(10)
        }
    } finally {
        job.cancel()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Runs [block] off the main thread while the main looper keeps turning: DataStore runs an edit's
 * transform in its caller's context, and the app's own start-up edit runs on the main thread, so
 * blocking the main thread (plain runBlocking) while one is queued would deadlock.
 */
fun <T> pumping(block: suspend CoroutineScope.() -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async(block = block)
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}

/**
 * Each test gets a new SelvoLorApp whose onCreate queues the camper-defaults edit on the main
 * thread, while the DataStore stays one per JVM. A test that ends before that edit ran would leave
 * it stuck for every later test, so this rule lets it finish before and after each test.
 */
class SettledDataStore : ExternalResource() {
    override fun before() = settle()
    override fun after() = settle()

    private fun settle() {
        val app = RuntimeEnvironment.getApplication() as SelvoLorApp
        pumping { app.settingsDataStore.update { it } }
    }
}
