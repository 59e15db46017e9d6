package com.example.hagy

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.hagy.TestSupport.app
import com.example.hagy.TestSupport.awaitUntil
import com.example.hagy.TestSupport.login
import com.example.hagy.TestSupport.saveInvoice
import com.example.hagy.TestSupport.waitForText
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.InvoiceType.PURCHASE
import com.example.hagy.domain.model.InvoiceType.SALES
import com.example.hagy.domain.model.Product
import com.example.hagy.presentation.notifications.NotificationType
import com.example.hagy.presentation.notifications.NotificationsViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 11: the notifications screen through the app, then the rules of NotificationsViewModel. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val day = 24 * 60 * 60 * 1000L
    private val now = System.currentTimeMillis()

    private fun debt(id: Long, ageDays: Long, title: String = "دين$id") = runBlocking {
        app.debtRepository.insertDebt(Debt(id = id, title = title, amount = 100.0, type = DebtType.OWED, personName = "علي", date = now - ageDays * day))
    }

    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun alertsShowOnceThenActionDismissAndClearAll() {
        debt(1, 40, "إيجار")
        debt(2, 35, "قرض")
        saveInvoice("المورد", PURCHASE, InvoiceItem("مسمار", 8.0, 3, 10.0))
        val rent = "دين إيجار بقيمة 100.0 مستحق منذ أكثر من 30 يوم"
        val loan = "دين قرض بقيمة 100.0 مستحق منذ أكثر من 30 يوم"
        val stock = "المنتج مسمار متبقي 3.0 فقط"
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.login()
            rule.onNodeWithContentDescription("الإشعارات").performClick()
            rule.waitForText(stock)
            rule.waitForText(rent)
            assertEquals(listOf(1, 1, 1), listOf(rent, loan, stock).map(::count))
            rule.onNodeWithText("إعادة طلب").performClick()
            rule.waitForText("قيمة المخزون: 30.0 د.ل")
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForText("الإشعارات والتنبيهات")
            rule.onNode(hasContentDescription("إغلاق") and hasAnyAncestor(hasTestTag("debt_1"))).performClick()
            rule.waitForIdle()
            assertEquals(listOf(0, 1, 0), listOf(rent, loan, stock).map(::count))
            // A dismissed or cleared alert stays away when the debts change again.
            debt(3, 50, "ضريبة")
            rule.waitForText("دين ضريبة بقيمة 100.0 مستحق منذ أكثر من 30 يوم")
            assertEquals(0, count(rent))
            rule.onNodeWithContentDescription("مسح الكل").performClick()
            rule.waitForText("لا توجد إشعارات")
            debt(4, 60, "رسوم")
            rule.waitForText("دين رسوم بقيمة 100.0 مستحق منذ أكثر من 30 يوم")
            assertEquals(listOf(0, 0), listOf(rent, loan).map(::count))
        }
    }

    @Test
    fun thresholdsNoDuplicatesAndSettings() {
        debt(1, 31)
        debt(2, 30)
        runBlocking {
            app.productRepository.addProduct(Product(name = "a", stockQuantity = 5.0))
            app.productRepository.addProduct(Product(name = "b", stockQuantity = 6.0))
        }
        val vm = NotificationsViewModel(app.debtRepository, app.invoiceRepository, app.productRepository)
        val ids = { vm.notifications.value.map { it.id }.sorted() }
        awaitUntil { ids() == listOf("debt_1", "stock_1") }
        // A second emission of each repository (in either order) replaces that kind's alerts instead of repeating them.
        debt(3, 45)
        runBlocking { app.productRepository.updateStock("a", -1.0) }
        awaitUntil { "debt_3" in ids() && vm.notifications.value.any { it.message == "المنتج a متبقي 4.0 فقط" } }
        assertEquals(listOf("debt_1", "debt_3", "stock_1"), ids())
        vm.updateNotificationSetting("debtReminders", false)
        awaitUntil { ids() == listOf("stock_1") }
        vm.updateNotificationSetting("lowStockAlerts", false)
        awaitUntil { ids().isEmpty() }
        vm.updateNotificationSetting("debtReminders", true)
        awaitUntil { ids() == listOf("debt_1", "debt_3") }
        // A refresh or another setting restarts the two alert collectors instead of adding two more.
        val coroutines = { vm.viewModelScope.coroutineContext.job.children.count() }
        val running = coroutines()
        vm.checkAndGenerateNotifications()
        vm.updateNotificationSetting("paymentReminders", true)
        awaitUntil { coroutines() == running && ids() == listOf("debt_1", "debt_3") }
    }

    @Test
    fun summariesComputedFromStoredData() {
        debt(1, 40)
        debt(2, 1)
        saveInvoice("أ", SALES, InvoiceItem("x", 36.0, 1))
        saveInvoice("ب", SALES, InvoiceItem("x", 100.0, 1), date = now - 8 * day)
        saveInvoice("ج", PURCHASE, InvoiceItem("y", 50.0, 1))
        val vm = NotificationsViewModel(app.debtRepository, app.invoiceRepository, app.productRepository)
        vm.updateNotificationSetting("dailySummary", true)
        vm.updateNotificationSetting("weeklyReports", true)
        val message = { type: NotificationType -> vm.notifications.value.firstOrNull { it.type == type }?.message }
        awaitUntil { message(NotificationType.DAILY_SUMMARY) != null && message(NotificationType.WEEKLY_REPORT) != null }
        // Today: the sale and the purchase; this week's sales: 36 (the older sale is 8 days back).
        assertEquals("ملخص اليوم: 2 فواتير جديدة، 1 ديون مستحقة", message(NotificationType.DAILY_SUMMARY))
        assertEquals("إجمالي الإيرادات هذا الأسبوع: 36.0 د.ل", message(NotificationType.WEEKLY_REPORT))
        // Both summaries stay when the debts change and the reminders are worked out again.
        debt(3, 50)
        awaitUntil { vm.notifications.value.any { it.id == "debt_3" } }
        assertEquals(2, vm.notifications.value.count { it.type == NotificationType.DAILY_SUMMARY || it.type == NotificationType.WEEKLY_REPORT })
    }
}
