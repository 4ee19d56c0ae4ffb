package net.torveza.vibecooker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * THE START, not a test (its name keeps it out of the test run): the host's part of starting the
 * app. Robolectric, standing in for the device, launches MainActivity through the launcher intent;
 * this prints what the first screen shows and, where Robolectric's native graphics run, saves a
 * PNG of it. stubs/start.sh runs it after starting the server stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        AndroidKeyStoreStandIn.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            // The first screen is chosen once the settings have been read off the main thread.
            compose.waitUntil(10_000) { texts(root()).isNotEmpty() }
            println("First screen:\n  " + texts(root()).joinToString("\n  "))
            val shot = System.getProperty("vibecooker.shot")
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE" && shot != null) {
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File(shot).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screen saved to $shot")
            }
        }
    }

    private fun root() = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" },
        ) + node.children.flatMap { texts(it) }
}
