/*
 * Checks the dashboard in two ways: the totals and recent rows shown on screen after login, and
 * the totals DashboardViewModel computes. The UI test seeds one debt and one purchase invoice,
 * then reads the amounts through the unmerged semantics tree. It deletes the debt from its row and
 * checks that the screen falls back to empty and zero. The view-model test mixes partial payments,
 * a remainder under one cent and an invoice already converted to a debt. It waits through
 * TestSupport.awaitValue for a state that holds all three debts.
 */
package com.example.hagy

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.hagy.TestSupport.login
import com.example.hagy.TestSupport.waitForText
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Payment
import com.example.hagy.presentation.dashboard.DashboardViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = TestSupport.app

    @Test
    fun showsTotalsAndRecentRowsAndDeletes() {
        runBlocking {
            // A 100 debt owed to the user, and a purchase invoice of 2.5 × 4 = 10 owed by the
            // user.
            app.debtRepository.insertDebt(Debt(title = "إيجار", amount = 100.0, type = DebtType.OWING, personName = "علي"))
            app.invoiceRepository.insertInvoice(
                Invoice(customerName = "محمد", items = listOf(InvoiceItem("مسامير", 2.5, 4)), type = InvoiceType.PURCHASE)
            )
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.waitForText("100.0 د.ل")
            // the totals: owed to the user (the OWING debt), owed by the user (the purchase invoice)
            assertEquals(2, rule.onAllNodesWithText("100.0 د.ل", useUnmergedTree = true).fetchSemanticsNodes().size)
            // The 10.0 from 2.5 × 4 is expected in exactly two nodes.
            assertEquals(2, rule.onAllNodesWithText("10.0 د.ل", useUnmergedTree = true).fetchSemanticsNodes().size)
            rule.onNodeWithText("إيجار", useUnmergedTree = true).assertExists()
            rule.onNodeWithText("محمد", useUnmergedTree = true).assertExists()
            // The delete button's description is the delete word followed by the debt title, which
            // ties it to one row.
            rule.onNodeWithContentDescription("حذف إيجار").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("إيجار").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("لا توجد ديون").assertExists()
            // Once the only debt is gone, a zero total must show.
            rule.onNodeWithText("0.0 د.ل", useUnmergedTree = true).assertExists()
        }
    }

    @Test
    fun totalsCountRemainingAboveOneCentPerSideAndSkipConvertedInvoices() {
        runBlocking {
            // Trace of the owed side: 100 − 30 = 70 remains, and the sale is 20 × 2 = 40 with 10
            // paid, leaving 30. Total 100.
            app.debtRepository.insertDebt(Debt(id = 1, title = "a", amount = 100.0, type = DebtType.OWING, personName = "x"))
            app.paymentRepository.insertPayment(Payment(debtId = 1, amount = 30.0))
            // Debt 2 has only 0.005 left, under one cent, so it adds nothing. With debt 3's 8 and
            // the 20 purchase, the owing side is 28.
            app.debtRepository.insertDebt(Debt(id = 2, title = "b", amount = 50.0, type = DebtType.OWED, personName = "y"))
            app.paymentRepository.insertPayment(Payment(debtId = 2, amount = 49.995))
            app.debtRepository.insertDebt(Debt(id = 3, title = "c", amount = 8.0, type = DebtType.OWED, personName = "z"))
            val sale = app.invoiceRepository.insertInvoice(Invoice(customerName = "s", items = listOf(InvoiceItem("i", 20.0, 2))))
            app.invoicePaymentRepository.insertPayment(InvoicePayment(invoiceId = sale, amount = 10.0))
            app.invoiceRepository.insertInvoice(Invoice(customerName = "p", items = listOf(InvoiceItem("i", 20.0)), type = InvoiceType.PURCHASE))
            // The converted invoice's 999 must appear in neither total nor in the recent list.
            app.invoiceRepository.insertInvoice(Invoice(customerName = "c", items = listOf(InvoiceItem("i", 999.0)), isConvertedToDebt = true))
        }
        val vm = DashboardViewModel(app.debtRepository, app.invoiceRepository, app.paymentRepository, app.invoicePaymentRepository)
        // Earlier states may not yet hold every debt, so this waits for one that has all three.
        val state = TestSupport.awaitValue(vm.state) { it.debts.size == 3 }
        assertEquals(70.0 + 30.0, state.totalOwed, 1e-9)
        assertEquals(8.0 + 20.0, state.totalOwing, 1e-9)
        // The list is sorted before comparing, so only membership is checked and not the order.
        assertEquals(listOf("p", "s"), state.recentInvoices.map { it.customerName }.sorted())
    }
}
