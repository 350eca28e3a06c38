/*
 * The app's host: does what the device and the launcher would, and no more. It starts the replacement
 * servers (which point every address the app names at this machine), builds MainActivity with
 * Robolectric, composes the content MainActivity set with the Android composition locals, in a
 * phone-sized screen, and plays the user's actions. Tests and the launcher share it.
 */
package stubs.host

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.IdlingResource
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigationevent.DirectNavigationEventInput
import androidx.navigationevent.NavigationEventDispatcher
import androidx.navigationevent.NavigationEventDispatcherOwner
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import stubs.server.ReplacementServers

/** Lets the Compose test's waitForIdle also run what is posted to Robolectric's paused main Looper. */
object MainLooperIdling : IdlingResource {
    override val isIdleNow: Boolean
        get() {
            val looper = shadowOf(Looper.getMainLooper())
            if (!looper.isIdle) looper.idle()
            return looper.isIdle
        }
}

@OptIn(ExperimentalTestApi::class)
class AppHost private constructor(
    private val ui: DesktopComposeUiTest,
    private val controller: ActivityController<out ComponentActivity>,
    private val backKey: DirectNavigationEventInput,
) {
    val activity: ComponentActivity get() = controller.get()
    private var pickedFile: File? = null
    private var answeredPermissionRequest: Any? = null

    companion object {
        const val WIDTH_DP = 411
        const val HEIGHT_DP = 891
        const val DENSITY = 2f
        /** How long the screen's clock runs after each action: a tap's ripple, a screen's entry. */
        const val SETTLE_MS = 400L

        /**
         * Starts the servers and [activityClass] (MainActivity) as the launcher does, composes its
         * content and runs [block] with the host.
         */
        fun <A : ComponentActivity> run(activityClass: Class<A>, block: AppHost.() -> Unit) {
            ReplacementServers.start()
            // The device has room for downloads (16 GB) and is online.
            ShadowStatFs.registerStats("/", 4_000_000, 4_000_000, 4_000_000)
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val online = ShadowNetworkCapabilities.newInstance()
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
            RuntimeEnvironment.setQualifiers("w${WIDTH_DP}dp-h${HEIGHT_DP}dp-port-xhdpi")
            val controller = Robolectric.buildActivity(activityClass).setup()
            val activity = controller.get()
            // The back key goes first to the dialogs and sheets of the Compose library, as a dialog's
            // window takes it on a device, and else to the activity (the app's BackHandlers).
            val navigation = object : NavigationEventDispatcherOwner {
                @Suppress("DEPRECATION")
                override val navigationEventDispatcher = NavigationEventDispatcher { activity.onBackPressed() }
            }
            val backKey = DirectNavigationEventInput().also { navigation.navigationEventDispatcher.addInput(it) }
            val test = DesktopComposeUiTest(
                width = (WIDTH_DP * DENSITY).toInt(),
                height = (HEIGHT_DP * DENSITY).toInt(),
                density = Density(DENSITY),
                useStandardTestDispatcherForComposition = true,
            )
            try {
                test.runTest {
                    // The screen's clock moves only when the host lets time pass, so endless
                    // animations (shimmers, auto-scrolling banners) don't keep the screen busy.
                    test.mainClock.autoAdvance = false
                    // The screen's coroutines run on the host's UI thread, AWT's event thread, which
                    // AWT ends when idle and starts anew; as on a device's main thread, Android calls
                    // made there (toasts, handlers) find a Looper, on each new one too.
                    Toolkit.getDefaultToolkit().systemEventQueue.push(object : EventQueue() {
                        override fun dispatchEvent(event: AWTEvent) {
                            if (Looper.myLooper() == null) Looper.prepare()
                            super.dispatchEvent(event)
                        }
                    })
                    test.registerIdlingResource(MainLooperIdling)
                    test.setContent {
                        CompositionLocalProvider(
                            LocalContext provides activity,
                            LocalConfiguration provides activity.resources.configuration,
                            LocalView provides activity.window.decorView,
                            LocalLifecycleOwner provides activity,
                            LocalViewModelStoreOwner provides activity,
                            LocalNavigationEventDispatcherOwner provides navigation,
                        ) {
                            activity.content?.invoke()
                        }
                    }
                    AppHost(test, controller, backKey).apply {
                        settle()
                        block()
                    }
                }
            } finally {
                controller.pause().stop().destroy()
            }
        }
    }

    /** Clicks the node showing [text] (its text or content description), scrolling to it first. */
    fun tap(text: String) {
        val node = find(text, scroll = true) ?: error("Nothing on screen shows \"$text\". On screen: ${texts()}")
        try {
            // A lazy list animates the scroll: the clock runs until it ends, before the finger comes down.
            ui.mainClock.autoAdvance = true
            node.performScrollTo()
            settle()
        } catch (e: AssertionError) {
            // not inside a scrollable container
        } finally {
            ui.mainClock.autoAdvance = false
        }
        // The finger comes down where Compose's merged tree puts the tap (a card, not its caption, which an overlay may cover).
        val merged = generateSequence(node.fetchSemanticsNode()) { it.parent }.firstOrNull { it.config.isMergingSemanticsOfDescendants }
        val target = merged?.let { m -> ui.onNode(SemanticsMatcher("node ${m.id}") { it.id == m.id }, useUnmergedTree = true) } ?: node
        target.performClick()
        settle()
    }

    /** Types [text] into the focused text field, or the only one. */
    fun type(text: String) {
        val focused = ui.onAllNodes(hasSetTextAction() and isFocused()).fetchSemanticsNodes()
        val field = if (focused.isNotEmpty()) ui.onAllNodes(hasSetTextAction() and isFocused())[0]
        else ui.onAllNodes(hasSetTextAction()).let {
            check(it.fetchSemanticsNodes().size == 1) { "No focused text field and not exactly one on screen" }
            it[0]
        }
        field.performTextInput(text)
        settle()
    }

    /** Delivers [intent] to the running activity, as tapping one of the app's notifications does. */
    fun deliver(intent: Intent) {
        controller.newIntent(intent)
        settle()
    }

    /** The device's back key. */
    fun back() {
        backKey.backCompleted()
        settle()
    }

    /** Lets [ms] milliseconds pass on the screen's clock and the main Looper's, and for work in the background. */
    fun elapse(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 100L)
            ui.mainClock.advanceTimeBy(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(5)
            left -= step
        }
        settle()
    }

    /** What the next picker request of the app returns. */
    fun pick(file: File) {
        pickedFile = file
        answerRequests()
    }

    /** Saves the screen as a PNG. */
    fun shot(file: File) {
        file.absoluteFile.parentFile.mkdirs()
        ImageIO.write(ui.captureToImage().toAwtImage(), "png", file)
    }

    /** The texts on screen, top to bottom. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun visit(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { out += it }
            node.children.forEach { visit(it) }
        }
        // A dialog is a root of its own, above the screen's.
        ui.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { visit(it) }
        return out.filter { it.isNotBlank() }
    }

    /**
     * Waits up to [ms] of real time, the screen's clock moving on meanwhile, for [text] to show;
     * true when it does. Real time, since answers from the servers take it.
     */
    fun waitFor(text: String, ms: Long = 10_000): Boolean = waitUntil(ms) { find(text) != null }

    /** Waits, as [waitFor] does, until [condition] holds; true when it does. */
    fun waitUntil(ms: Long = 10_000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + ms
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) return false
            elapse(200)
        }
        return true
    }

    /** Runs the actions of a script, one a line (see the README). */
    fun play(script: File) {
        script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val verb = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "").trim()
            println("> $line")
            when (verb) {
                "tap" -> tap(arg)
                "type" -> type(arg)
                "back" -> back()
                "wait" -> elapse(arg.toLong())
                "pick" -> pick(File(arg))
                "shot" -> shot(File(arg))
                "texts" -> texts().forEach { println(it) }
                "link" -> deliver(Intent(activity, activity.javaClass).putExtra("deep_link_url", arg))
                "notify" -> deliver(Intent(activity, activity.javaClass).putExtra("open_screen", arg))
                else -> error("Unknown action: $line")
            }
        }
    }

    private fun find(text: String, scroll: Boolean = false): androidx.compose.ui.test.SemanticsNodeInteraction? {
        val matchers = listOf(
            hasText(text) or hasContentDescription(text),
            hasText(text, substring = true, ignoreCase = true) or hasContentDescription(text, substring = true, ignoreCase = true),
        )
        for (matcher in matchers) {
            firstOf(matcher)?.let { return it }
            if (!scroll) continue
            // Items of lazy lists are composed only when scrolled to; the scroll animates, so the
            // screen's clock runs meanwhile. The rows on screen go first, as the page's scroll
            // would take them away.
            val scrollables = ui.onAllNodes(hasScrollToNodeAction())
            for (i in scrollables.fetchSemanticsNodes().indices.reversed()) {
                try {
                    ui.mainClock.autoAdvance = true
                    scrollables[i].performScrollToNode(matcher)
                    firstOf(matcher)?.let { return it }
                } catch (e: AssertionError) {
                    // not in this list
                } finally {
                    ui.mainClock.autoAdvance = false
                }
            }
        }
        return null
    }

    private fun firstOf(matcher: SemanticsMatcher) =
        ui.onAllNodes(matcher, useUnmergedTree = true).takeIf { it.fetchSemanticsNodes().isNotEmpty() }?.get(0)

    /** Lets a moment pass for what an action starts, then answers what the app asked of the system (pickers, permissions). */
    private fun settle() {
        ui.mainClock.advanceTimeBy(SETTLE_MS)
        ui.waitForIdle()
        answerRequests()
    }

    private fun answerRequests() {
        val shadow = shadowOf(activity)
        val started = shadow.peekNextStartedActivityForResult()
        val file = pickedFile
        if (started != null && file != null && started.intent.action == Intent.ACTION_GET_CONTENT) {
            shadow.nextStartedActivityForResult
            pickedFile = null
            shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.absoluteFile)))
            ui.waitForIdle()
        }
        // A permission the app asks for is allowed, as a user tapping "Allow" would.
        val asked = shadow.lastRequestedPermission
        if (asked != null && asked !== answeredPermissionRequest) {
            answeredPermissionRequest = asked
            shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
            activity.onRequestPermissionsResult(
                asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED }
            )
            ui.waitForIdle()
        }
    }
}
