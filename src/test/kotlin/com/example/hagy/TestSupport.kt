package com.example.hagy

import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the host (the device) provides and tests stand in for, and the common steps through the UI. */
object TestSupport {
    val app: HagyApplication get() = ApplicationProvider.getApplicationContext()

    /** AboutScreen asks the package manager for the installed WebView. */
    fun installWebView(versionName: String = "120.0.6099.230") {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            this.versionName = versionName
        })
    }

    /** AdBanner asks the connectivity manager whether the active network has internet. */
    fun setOnline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Waits until a node with this text exists (unmerged tree). */
    fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 5_000) {
        waitUntil(timeoutMillis) { onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Fills the login form and starts; lands on the dashboard. */
    fun ComposeTestRule.login(name: String = "سامي", company: String = "محل الحدايد", phone: String = "0912345678") {
        waitForText("ابدأ الآن")
        val fields = onAllNodes(hasSetTextAction())
        fields[0].performTextInput(name)
        fields[1].performTextInput(company)
        fields[2].performTextInput(phone)
        onNodeWithText("ابدأ الآن").performScrollTo().performClick()
        waitForText("لك عند الناس")
    }
}
