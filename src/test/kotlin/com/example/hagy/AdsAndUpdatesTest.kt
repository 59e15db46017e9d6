/*
 * Runs Robolectric tests of the app against the local ads and update server, switching
 * connectivity through TestSupport. Each test starts and ends with the server's version response
 * reset by a DELETE, and teardown also goes offline. setVersion changes what the update check
 * sees, so one test can compare launches before and after a newer version is offered.
 */
package com.example.hagy

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.example.hagy.TestSupport.login
import com.example.hagy.TestSupport.waitForText
import com.example.hagy.data.remote.UpdateChecker
import com.example.hagy.domain.repository.AdRepository
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The ad banner and the update check against the local stand-in for the ads and update servers
 * (stubs/; start it with stubs/start.sh, as .ci/run does).
 */
@RunWith(RobolectricTestRunner::class)
class AdsAndUpdatesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun standInServesVersionFile() = setVersion("DELETE", null)

    @After
    fun resetVersionAndGoOffline() {
        TestSupport.setOnline(false)
        // runCatching swallows the AssertionError that fail() or a non-200 response throws, so an
        // unreachable server cannot fail teardown on top of the test itself.
        runCatching { setVersion("DELETE", null) }
    }

    @Test
    fun dashboardShowsAdServedByStandIn() {
        TestSupport.setOnline()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            // Waiting up to 10 seconds for the dashboard text confirms that login finished before
            // the ads are read.
            rule.waitForText("منظومة قيد المتكاملة", 10_000)
        }
        // the stand-in also lists an ad with "active": false; only the two active ones rotate
        val ads = runBlocking { AdRepository().getActiveAds() }.getOrThrow()
        assertEquals(listOf("ad1", "ad2"), ads.map { it.id })
        assertEquals("https://ads-server.example/media/ad1.png", ads[0].mediaUrl)
    }

    @Test
    fun updateDialogAtStartOnlyWhenStandInOffersHigherVersionCode() {
        // stubs/version.json offers version_code 1, the app's own: no update, no dialog
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { assertNull(runBlocking { UpdateChecker.checkForUpdate(it) }) }
            // waitForIdle lets startup finish, so a missing dialog here means none was shown
            // rather than one still pending.
            rule.waitForIdle()
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
        // After this PUT the server offers version_code 2, higher than the app's 1, so the next
        // launch must show the dialog.
        setVersion("PUT", """{"version_code": 2, "version_name": "1.1", "update_message": "إصدار جديد", "force_update": false}""")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(10_000) { ShadowAlertDialog.getLatestAlertDialog() != null }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(dialog.isShowing)
            assertTrue(shadowOf(dialog).message.toString().contains("الإصدار الجديد: 1.1"))
        }
    }

    /** PUT replaces what the stand-in serves at /api/app/version; DELETE goes back to stubs/version.json. */
    private fun setVersion(method: String, json: String?) {
        try {
            val c = URL("https://app-updates.example/api/app/version").openConnection() as HttpURLConnection
            c.requestMethod = method
            if (json != null) {
                c.doOutput = true
                // doOutput must be set before a body is written; toByteArray encodes as UTF-8,
                // which keeps the Arabic update_message intact.
                c.outputStream.use { it.write(json.toByteArray()) }
            }
            // Reading responseCode sends the request; a non-200 status fails through assertEquals,
            // which the IOException catch does not intercept.
            assertEquals(200, c.responseCode)
        } catch (e: IOException) {
            fail("The stand-in for the ads and update servers is not reachable ($e); start it with stubs/start.sh")
        }
    }
}
