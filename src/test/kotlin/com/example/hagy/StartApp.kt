/*
 * Drives one Robolectric launch of MainActivity and records what it shows. TestSupport first sets
 * up the package manager and the network. The optional login then runs through the compose rule.
 * After that the activity's decor view is drawn into a bitmap and the semantics tree is printed.
 * The companion main runs the same test outside Maven and turns JUnit's result into a process exit
 * code.
 */
package com.example.hagy

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.example.hagy.TestSupport.login
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the host would: launches MainActivity (with HagyApplication) under Robolectric,
 * with the host's WebView package and an online network, prints the semantics tree of what the
 * screen shows and writes target/screenshots/start.png. With -Dhagy.login=NAME it first logs in
 * through the form and shows the dashboard. Not part of `mvn test`; run it with
 *   mvn -q test -Dtest=StartApp        or        mvn -q test-compile exec:exec@start-app
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * An empty rule creates no activity of its own; it attaches to the compose hierarchy of
     * whatever activity ActivityScenario launches inside the use block.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        // Both are set before launch so the activity sees the WebView package and the network from
        // its first frame.
        TestSupport.installWebView()
        TestSupport.setOnline()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            System.getProperty("hagy.login")?.let { rule.login(name = it) }
            rule.waitForIdle()
            scenario.onActivity { activity ->
                println("=== started ${activity.javaClass.name} in ${activity.application.javaClass.name}")
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size, and createBitmap throws if
                // either side is zero; NATIVE graphics mode lets draw() produce real pixels.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory, and mkdirs creates
                // target/screenshots when it is missing.
                val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
                // PNG is lossless, so the quality value 100 has no effect on the output.
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: ${out.absolutePath}")
            }
            // Uses the unmerged tree with unlimited depth so every node is listed, including
            // children folded into buttons.
            println(rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        }
    }

    companion object {
        /** plain main: java -cp <test class path> com.example.hagy.StartApp */
        @JvmStatic
        fun main(args: Array<String>) {
            // Failures' stack traces are printed, and the exit code is 0 only if every test in the
            // class passed.
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
