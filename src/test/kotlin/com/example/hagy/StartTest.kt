/*
 * Each test launches MainActivity through ActivityScenario and drives it with the compose rule.
 * Every test checks both the visible text and the state stored in the application's auth
 * repository. Application state lasts across launches within one test. The restart test depends on
 * this: its second launch finds the stored user and skips the form.
 */
package com.example.hagy

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.example.hagy.TestSupport.login
import com.example.hagy.TestSupport.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Splash, login, restart and About, launched as the host launches the app. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun loginLandsOnDashboardAndRestartSkipsAuth() {
        // The first scenario closes after login, so the next launch is a fresh activity in the
        // same application.
        ActivityScenario.launch(MainActivity::class.java).use { rule.login(name = "سامي") }
        // Reads the stored name straight from the repository, blocking until the flow emits its
        // first value.
        assertEquals("سامي", runBlocking { TestSupport.app.authRepository.userName.first() })
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("لك عند الناس")
            // No node with the start-button text means the login form was skipped entirely.
            assertTrue(rule.onAllNodesWithText("ابدأ الآن").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun blankNameStaysOnForm() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("ابدأ الآن")
            // Clicks start with all three fields left empty.
            rule.onNodeWithText("ابدأ الآن").performScrollTo().performClick()
            rule.waitForIdle()
            // The form stays put: the button remains, the dashboard text never appears, and the
            // repository still reports logged out.
            rule.onNodeWithText("ابدأ الآن").assertExists()
            assertTrue(rule.onAllNodesWithText("لك عند الناس").fetchSemanticsNodes().isEmpty())
            assertEquals(false, runBlocking { TestSupport.app.authRepository.isLoggedIn.first() })
        }
    }

    @Test
    fun aboutOpensFromDashboard() {
        // Installed before launch with a short version so the About line can be matched as an
        // exact string.
        TestSupport.installWebView("120.0.1")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithContentDescription("حول التطبيق").performClick()
            rule.waitForText("معلومات عن التطبيق")
            // The version shown comes from the package info installed above.
            rule.onNodeWithText("مبني على محرك WebView الإصدار 120.0.1").assertExists()
        }
    }
}
