/*
 * Gives tests a handle on the running HagyApplication and sets up the package manager and network
 * through Robolectric shadows. It also provides helpers that wait for the UI or a flow to reach a
 * state. Robolectric runs the main looper only when asked, so every wait idles it in a loop
 * bounded by a timeout. login builds on waitForText, and awaitValue builds on awaitUntil.
 * saveInvoice writes straight through the application's repositories, without the UI.
 */
package com.example.hagy

import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Product
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** What the host (the device) provides and tests stand in for, and the common steps through the UI. */
object TestSupport {
    /**
     * A getter, so each call returns the current test's application rather than one kept from an
     * earlier test.
     */
    val app: HagyApplication get() = ApplicationProvider.getApplicationContext()

    /** AboutScreen asks the package manager for the installed WebView. */
    fun installWebView(versionName: String = "120.0.6099.230") {
        // After this, the package manager reports this versionName for that package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            this.versionName = versionName
        })
    }

    /**
     * AdBanner asks the connectivity manager whether the active network has internet. Robolectric
     * keeps this across tests, so a test that goes online goes offline again when it ends.
     */
    fun setOnline(online: Boolean = true) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // A fresh capability set; when offline it carries no internet capability at all.
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Replaces the capabilities reported for whichever network is currently active.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Collects a view model's flow until it holds a value that passes [predicate], running the main
     * looper (where viewModelScope works) while waiting.
     */
    fun <T> awaitValue(flow: Flow<T>, timeoutMillis: Long = 5_000, predicate: (T) -> Boolean): T {
        var latest: T? = null
        // Unconfined starts collecting immediately on the calling thread, so latest follows every
        // emission made while the looper is idled.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { flow.collect { latest = it } }
        try {
            // let(predicate) gives null until a value arrives, and null never equals true, so the
            // wait continues.
            awaitUntil(timeoutMillis) { latest?.let(predicate) == true }
        } finally {
            // Also cancelled when awaitUntil throws on timeout, so no collector outlives the call.
            job.cancel()
        }
        // The loop ends only after latest passed the predicate, so the value returned is the one
        // that passed.
        return latest!!
    }

    /** Waits until a node with this text exists (unmerged tree). */
    fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 5_000) {
        waitUntil(timeoutMillis) {
            // Runs the main looper, where Room's and DataStore's results arrive. Not waitForIdle():
            // a focused text field's blinking cursor can keep Compose from ever being idle.
            ShadowLooper.idleMainLooper()
            // The unmerged tree also finds text inside merged parents such as buttons.
            onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Fills the login form and starts; lands on the dashboard. */
    fun ComposeTestRule.login(name: String = "سامي", company: String = "محل الحدايد", phone: String = "0912345678") {
        waitForText("ابدأ الآن")
        // Assumes the form's editable fields are, in order, name, company and phone; with fewer
        // than three, the indexing fails.
        val fields = onAllNodes(hasSetTextAction())
        fields[0].performTextInput(name)
        fields[1].performTextInput(company)
        fields[2].performTextInput(phone)
        // Scrolls to the button first, because it may lie outside the visible area.
        onNodeWithText("ابدأ الآن").performScrollTo().performClick()
        // Returns only once the dashboard text shows, or fails after the 5 s default.
        waitForText("لك عند الناس")
    }

    /** Runs the main looper until cond holds: view models collect Room's flows on the main thread. */
    fun awaitUntil(timeoutMillis: Long = 5_000, cond: () -> Boolean) {
        // The condition is checked before each idle, so one that already holds returns at once;
        // with 5000 ms the loop runs at most about 5 s of 10 ms steps.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            // Runs every task queued on the main looper, then sleeps briefly so background threads
            // can post more results.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Saves an invoice as InvoiceViewModel.saveInvoice does for a new one: a purchase adds each new
     * product with its stock, cost and selling price (cost × 1.2 unless given); a sale lowers the stock.
     */
    fun saveInvoice(customer: String, type: InvoiceType, vararg items: InvoiceItem, date: Long = System.currentTimeMillis()): Long =
        runBlocking {
            // The invoice is inserted first, and its id is returned after the stock changes.
            val id = app.invoiceRepository.insertInvoice(Invoice(customerName = customer, items = items.toList(), date = date, type = type))
            for (item in items) {
                // Products are matched by name against the item description.
                val product = app.productRepository.getProductByName(item.description)
                if (type == InvoiceType.PURCHASE && product == null) {
                    // Example: price 10 with no selling price gives 12.0, and quantity 5 becomes a
                    // starting stock of 5.0.
                    app.productRepository.addProduct(Product(name = item.description, purchasePrice = item.price,
                        sellingPrice = item.sellingPrice ?: (item.price * 1.2), stockQuantity = item.quantity.toDouble()))
                } else if (type == InvoiceType.SALES && product != null) {
                    // The stock moves by a negative delta, so selling 3 units lowers the stock by
                    // 3; a sale of an unknown product, or a purchase of a known one, leaves
                    // products unchanged.
                    app.productRepository.updateStock(item.description, -item.quantity.toDouble())
                }
            }
            id
        }
}
