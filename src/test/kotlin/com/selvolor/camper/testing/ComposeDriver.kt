package com.selvolor.camper.testing

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Drives a Compose UI under Robolectric through its semantics tree:
 * finds the Compose roots (activity window + shown dialogs), reads their semantics trees,
 * performs semantics actions (click, set text) and lets the main looper and frames run.
 */
@OptIn(ExperimentalComposeUiApi::class) // RootForTest.measureAndLayoutForTest
class ComposeDriver(private val activity: Activity) {

    companion object {
        /**
         * Robolectric answers a vsync at once, so an endless animation (the level's pulse) would
         * draw frame after frame without the clock moving. Paused, a frame comes every 16 ms of
         * looper time. Call before the activity is built.
         */
        fun pauseFrames() {
            ShadowChoreographer.setPaused(true)
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
            // Compose's main dispatcher lives from test to test, but Robolectric drops the frame
            // it asked for when it resets the Choreographer: ask for it again.
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            dispatcher.choreographer.postFrameCallback(ReflectionHelpers.getField(dispatcher, "dispatchCallback"))
        }
    }

    /** Compose roots: the activity's window and any shown dialog (DatePickerDialog is a real Dialog). */
    fun roots(): List<ViewRootForTest> {
        val views = mutableListOf<View>(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNullTo(views) { it.window?.decorView }
        return views.flatMap { composeRootsIn(it) }
    }

    private fun composeRootsIn(v: View): List<ViewRootForTest> = when {
        v is ViewRootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { composeRootsIn(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** All semantics nodes (merged tree, like ui-test's default) of all roots, depth first. */
    fun nodes(): List<SemanticsNode> = roots().flatMap { r ->
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        walk(r.semanticsOwner.rootSemanticsNode)
        out
    }

    fun texts(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    fun allTexts(): List<String> = nodes().flatMap(::texts)

    fun find(text: String, substring: Boolean = false): SemanticsNode? =
        nodes().firstOrNull { n -> texts(n).any { if (substring) it.contains(text) else it == text } }

    fun node(text: String, substring: Boolean = false): SemanticsNode =
        find(text, substring) ?: error("no node with text '$text' on screen; texts: ${allTexts()}")

    /**
     * The control a label stands for: the labelled node itself, else the checkbox or switch of its
     * own row (before or after it), else the next node after it that can [action].
     */
    private fun control(label: SemanticsNode, action: SemanticsPropertyKey<*>): SemanticsNode? {
        val all = nodes()
        if (label.config.getOrNull(action) != null) return label
        // Unclipped: a row scrolled out of view still has its place.
        fun SemanticsNode.top() = positionInWindow.y
        fun SemanticsNode.bottom() = positionInWindow.y + size.height
        return all.firstOrNull {
            it.config.getOrNull(action) != null && it.config.getOrNull(SemanticsProperties.ToggleableState) != null &&
                it.top() < label.bottom() && it.bottom() > label.top()
        } ?: all.drop(all.indexOfFirst { it.id == label.id }).firstOrNull { it.config.getOrNull(action) != null }
    }

    /** Taps the control with [text], or the switch or checkbox that the text labels. */
    fun click(text: String) {
        val n = control(node(text), SemanticsActions.OnClick) ?: error("node '$text' is not clickable")
        check(n.config.getOrNull(SemanticsProperties.Disabled) == null) { "'$text' is disabled" }
        n.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Moves the slider that the text starting with [label] stands over to [value]. */
    fun slide(label: String, value: Float) {
        val n = nodes().firstOrNull { n -> texts(n).any { it.startsWith(label) } }
            ?.let { control(it, SemanticsActions.SetProgress) } ?: error("no slider labelled '$label'")
        n.config[SemanticsActions.SetProgress].action!!.invoke(value)
        idle()
    }

    /**
     * A finger pressed at ([x1], [y1]) dp from the window's top left, moved in small steps along a
     * straight line to ([x2], [y2]) and lifted, through the activity's real touch input.
     */
    fun drag(x1: Float, y1: Float, x2: Float, y2: Float) {
        val steps = 20
        val px = activity.resources.displayMetrics.density
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, f: Float) {
            val ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, (x1 + (x2 - x1) * f) * px, (y1 + (y2 - y1) * f) * px, 0)
            ev.source = InputDevice.SOURCE_TOUCHSCREEN
            activity.dispatchTouchEvent(ev)
            ev.recycle()
            idle(1)
        }
        send(MotionEvent.ACTION_DOWN, 0f)
        (1..steps).forEach { send(MotionEvent.ACTION_MOVE, it / steps.toFloat()) }
        send(MotionEvent.ACTION_UP, 1f)
    }

    /** Types into the text field whose label (merged into the field's node) is [label]. */
    fun typeInto(label: String, text: String) {
        val n = nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null && label in texts(it) }
            ?: error("no editable field labelled '$label'")
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /**
     * Runs queued main-looper work and lets a few frames (Choreographer callbacks) pass.
     * Compose only re-measures a non-root node from View.dispatchDraw, and Robolectric does not
     * draw the window, so (like ui-test does) force measure/layout on every root after each frame:
     * without it new LazyColumn items never appear.
     */
    fun idle(frames: Int = 10) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(frames) {
            looper.idleFor(Duration.ofMillis(16))
            roots().forEach { it.measureAndLayoutForTest() }
            looper.idle()
        }
    }

    /** Waits (real time, for work on background threads such as Room and DataStore) until [cond]. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle(2)
            if (cond()) return
            if (System.currentTimeMillis() > end) error("timed out waiting for $what; texts: ${allTexts()}")
            Thread.sleep(20)
        }
    }

    fun waitForText(text: String, substring: Boolean = false) =
        waitUntil("text '$text'") { find(text, substring) != null }

    /** The semantics tree as indented text, for printing. */
    fun dump(): String = buildString {
        roots().forEachIndexed { i, r ->
            appendLine("root $i: ${(r as View).javaClass.simpleName}")
            fun walk(n: SemanticsNode, depth: Int) {
                val t = texts(n)
                val actions = listOfNotNull(
                    "click".takeIf { n.config.getOrNull(SemanticsActions.OnClick) != null },
                    "setText".takeIf { n.config.getOrNull(SemanticsActions.SetText) != null },
                    "slide".takeIf { n.config.getOrNull(SemanticsActions.SetProgress) != null },
                    "disabled".takeIf { n.config.getOrNull(SemanticsProperties.Disabled) != null },
                    "selected".takeIf { n.config.getOrNull(SemanticsProperties.Selected) == true },
                    "on".takeIf { n.config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On },
                )
                if (t.isNotEmpty() || actions.isNotEmpty())
                    appendLine("  ".repeat(depth) + t.joinToString(" | ") + (if (actions.isEmpty()) "" else "  $actions"))
                n.children.forEach { walk(it, if (t.isNotEmpty() || actions.isNotEmpty()) depth + 1 else depth) }
            }
            walk(r.semanticsOwner.rootSemanticsNode, 1)
        }
    }
}
