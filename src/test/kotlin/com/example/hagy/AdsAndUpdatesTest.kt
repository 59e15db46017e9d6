package com.example.hagy

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.example.hagy.data.remote.UpdateChecker
import com.example.hagy.presentation.components.AdBanner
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The ads and update calls against the local stand-in (stubs/, started with stubs/start.sh). */
@RunWith(RobolectricTestRunner::class)
class AdsAndUpdatesTest {
    @get:Rule
    val rule = createComposeRule()

    @Before
    fun standInRunning() {
        setVersion("DELETE", null)
    }

    @After
    fun resetVersion() {
        runCatching { setVersion("DELETE", null) }
    }

    @Test
    fun adBannerShowsAdServedByStandIn() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        rule.setContent { AdBanner() }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("منظومة قيد المتكاملة").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun updateDialogOnlyWhenStandInOffersHigherVersionCode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        setVersion("PUT", """{"version_code": 1}""")
        assertNull(runBlocking { UpdateChecker.checkForUpdate(activity) })

        setVersion("DELETE", null) // stubs/version.json offers version_code 2
        val update = runBlocking { UpdateChecker.checkForUpdate(activity) }!!
        assertEquals("1.1", update.versionName)
        UpdateChecker.showUpdateDialog(activity, update)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    /** Sets (PUT) or resets (DELETE) what the stand-in serves at /api/app/version. */
    private fun setVersion(method: String, json: String?) {
        try {
            val c = URL("https://app-updates.example/api/app/version").openConnection() as HttpURLConnection
            c.requestMethod = method
            if (json != null) {
                c.doOutput = true
                c.outputStream.use { it.write(json.toByteArray()) }
            }
            assertEquals(200, c.responseCode)
        } catch (e: java.io.IOException) {
            fail("The stand-in for the ads and update servers is not reachable ($e); start it with stubs/start.sh")
        }
    }
}
