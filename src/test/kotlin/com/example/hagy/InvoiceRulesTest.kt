package com.example.hagy

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Product
import com.example.hagy.presentation.invoice.InvoiceViewModel
import com.example.hagy.presentation.invoice.InvoiceViewModel.UiEvent
import com.example.hagy.presentation.invoice.list.InvoiceListViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules InvoiceViewModel and InvoiceListViewModel hold, over the app's real Room database. */
@RunWith(RobolectricTestRunner::class)
class InvoiceRulesTest {
    private val app get() = TestSupport.app
    private val events = mutableListOf<UiEvent>()

    /** Runs the main looper until [done] holds; Room answers on its own threads. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun invoiceViewModel(vararg args: Pair<String, Any?>) = InvoiceViewModel(
        app.invoiceRepository, app.friendRepository, app.invoicePaymentRepository, app.productRepository,
        SavedStateHandle(mapOf(*args))
    ).also { vm -> vm.viewModelScope.launch { vm.eventFlow.collect { events += it } } }

    /** Adds the item and waits until the item list changed or an event came. */
    private fun InvoiceViewModel.add(name: String, price: Double, qty: Int, selling: Double? = null) {
        val before = items.value to events.size
        addItem(name, price, qty, selling)
        settle { items.value != before.first || events.size != before.second }
    }

    private fun product(name: String) = runBlocking { app.productRepository.getProductByName(name) }

    @Test
    fun stockCheckAndMergingInNewAndEditMode() {
        runBlocking { app.productRepository.addProduct(Product(name = "مسمار", stockQuantity = 5.0)) }
        val vm = invoiceViewModel()
        vm.add("مسمار", 2.0, 3)
        vm.add("مسمار", 2.0, 1)
        vm.add("مسمار", 2.5, 1)
        vm.add("مسمار", 2.0, 1)
        assertEquals(listOf(InvoiceItem("مسمار", 2.0, 4), InvoiceItem("مسمار", 2.5, 1)), vm.items.value)
        assertEquals(listOf(UiEvent.InsufficientStock("مسمار", 5.0, 6)), events)

        // Edit mode: the 4 the saved invoice holds count on top of the stock of 1.
        val id = runBlocking {
            app.productRepository.updateStock("مسمار", -4.0)
            app.invoiceRepository.insertInvoice(Invoice(customerName = "علي", items = listOf(InvoiceItem("مسمار", 2.0, 4))))
        }
        events.clear()
        val edit = invoiceViewModel("invoiceId" to id)
        settle { edit.items.value.isNotEmpty() }
        edit.add("مسمار", 2.0, 1)
        edit.add("مسمار", 2.0, 1)
        assertEquals(listOf(InvoiceItem("مسمار", 2.0, 5)), edit.items.value)
        assertEquals(listOf(UiEvent.InsufficientStock("مسمار", 5.0, 6)), events)
    }

    @Test
    fun eachValidationError() {
        val vm = invoiceViewModel()
        fun saveExpecting(message: String) {
            events.clear()
            vm.saveInvoice()
            settle { events.isNotEmpty() }
            assertEquals(UiEvent.ValidationError(message), events.single())
        }
        saveExpecting("يجب إضافة صنف واحد على الأقل")
        vm.add("قطعة", 0.0, 1)
        saveExpecting("يجب إدخال اسم العميل")
        vm.onCustomerNameChange("علي")
        saveExpecting("المبلغ الإجمالي يجب أن يكون أكبر من صفر")
        vm.removeItem(0)
        vm.add("قطعة", 10.0, 1)
        vm.onPaidAmountChange("-1")
        saveExpecting("المبلغ المدفوع يجب أن يكون صفر أو أكبر")
        vm.onPaidAmountChange("11")
        saveExpecting("المبلغ المدفوع لا يمكن أن يكون أكبر من الإجمالي")
    }

    @Test
    fun saleLowersStockAndRecordsUpfrontPayment() {
        runBlocking { app.productRepository.addProduct(Product(name = "مسمار", sellingPrice = 2.0, stockQuantity = 10.0)) }
        val vm = invoiceViewModel("customerName" to "علي")
        vm.add("مسمار", 2.0, 3)
        vm.onPaidAmountChange("4")
        vm.onPaymentMethodChange("تحويل")
        vm.saveInvoice()
        settle { events.isNotEmpty() }
        assertEquals(listOf(UiEvent.InvoiceSaved), events)
        assertEquals(7.0, product("مسمار")!!.stockQuantity, 1e-9)
        val invoice = runBlocking { app.invoiceRepository.getAllInvoices().first() }.single()
        val payment = runBlocking { app.invoicePaymentRepository.getPaymentsForInvoice(invoice.id).first() }.single()
        assertEquals(4.0 to "تحويل", payment.amount to payment.paymentMethod)
    }

    @Test
    fun purchaseCreatesOrUpdatesProductsWithDefaultMarkup() {
        runBlocking { app.productRepository.addProduct(Product(name = "مسمار", purchasePrice = 1.0, sellingPrice = 1.5, stockQuantity = 2.0)) }
        val vm = invoiceViewModel("customerName" to "المورد", "invoiceType" to "PURCHASE")
        assertEquals(InvoiceType.PURCHASE, vm.invoiceType.value)
        vm.add("مسمار", 50.0, 3)
        vm.add("برغي", 10.0, 2, selling = 15.0)
        vm.saveInvoice()
        settle { events.isNotEmpty() }
        assertEquals(listOf(UiEvent.InvoiceSaved), events)
        val updated = product("مسمار")!!
        assertEquals(listOf(50.0, 60.0, 5.0), listOf(updated.purchasePrice, updated.sellingPrice, updated.stockQuantity).map { Math.round(it * 1e6) / 1e6 })
        val created = product("برغي")!!
        assertEquals(listOf(10.0, 15.0, 2.0), listOf(created.purchasePrice, created.sellingPrice, created.stockQuantity))
    }

    @Test
    fun deleteRevertsStockAndRemovesPayments() {
        val (saleId, purchaseId) = runBlocking {
            app.productRepository.addProduct(Product(name = "مسمار", stockQuantity = 10.0))
            val sale = app.invoiceRepository.insertInvoice(Invoice(customerName = "علي", items = listOf(InvoiceItem("مسمار", 2.0, 3))))
            val purchase = app.invoiceRepository.insertInvoice(
                Invoice(customerName = "المورد", items = listOf(InvoiceItem("مسمار", 1.0, 2)), type = InvoiceType.PURCHASE)
            )
            app.invoicePaymentRepository.insertPayment(InvoicePayment(invoiceId = sale, amount = 4.0))
            sale to purchase
        }
        val vm = InvoiceListViewModel(app.invoiceRepository, app.friendRepository, app.invoicePaymentRepository, app.productRepository)
        for (id in listOf(saleId, purchaseId)) {
            vm.deleteInvoice(runBlocking { app.invoiceRepository.getInvoiceById(id) }!!)
            settle { runBlocking { app.invoiceRepository.getInvoiceById(id) } == null }
        }
        assertEquals(11.0, product("مسمار")!!.stockQuantity, 1e-9)
        assertEquals(0.0, runBlocking { app.invoicePaymentRepository.getTotalPaidForInvoice(saleId) }, 0.0)
        assertNull(runBlocking { app.invoiceRepository.getInvoiceById(saleId) })
    }
}
