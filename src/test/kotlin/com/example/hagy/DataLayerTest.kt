/*
 * Calls the repositories and DAOs that the real application object builds, directly and with no
 * UI. It checks how payment sums behave with no rows and with several rows. It checks that lists
 * come back newest first and that an insert with an existing id replaces the row. It checks that
 * invoice items round-trip and that product stock changes by deltas. Login, profile update and
 * logout are checked through the auth repository's flows.
 */
package com.example.hagy

import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Payment
import com.example.hagy.domain.model.Product
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repositories that the real HagyApplication builds, over its Room database and DataStore. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = TestSupport.app

    @Test
    fun sumsAreNullOverNoRowsAndZeroThroughRepositories() = runBlocking {
        // A SQL SUM over no rows gives NULL, so the DAOs return null here. The repositories are
        // expected to turn that into 0.0.
        assertNull(app.db.paymentDao.getTotalPaidForDebt(1))
        assertNull(app.db.invoicePaymentDao.getTotalPaidForInvoice(1))
        assertEquals(0.0, app.paymentRepository.getTotalPaidForDebt(1), 0.0)
        assertEquals(0.0, app.invoicePaymentRepository.getTotalPaidForInvoice(1), 0.0)
        // The all-payments total stays null until a payment exists.
        assertNull(app.paymentRepository.getTotalPaidAll().first())

        app.paymentRepository.insertPayment(Payment(debtId = 1, amount = 30.0))
        app.paymentRepository.insertPayment(Payment(debtId = 1, amount = 20.5))
        app.invoicePaymentRepository.insertPayment(InvoicePayment(invoiceId = 1, amount = 7.0))
        // The two payments on debt 1 add up: 30 + 20.5 = 50.5.
        assertEquals(50.5, app.paymentRepository.getTotalPaidForDebt(1), 0.0)
        assertEquals(7.0, app.invoicePaymentRepository.getTotalPaidAll().first()!!, 0.0)
        // Removes every payment of debt 1, and the list read back right after must be empty.
        app.paymentRepository.deletePaymentsForDebt(1)
        assertTrue(app.paymentRepository.getPaymentsForDebt(1).first().isEmpty())
    }

    @Test
    fun listsNewestFirstReplaceOnConflictItemsAndStock() = runBlocking {
        app.debtRepository.insertDebt(Debt(title = "old", amount = 10.0, type = DebtType.OWING, personName = "A", date = 1000))
        app.debtRepository.insertDebt(Debt(title = "new", amount = 20.0, type = DebtType.OWED, personName = "B", date = 2000))
        val debts = app.debtRepository.getAllDebts().first()
        // Debts are listed by date descending, so the one dated 2000 comes first.
        assertEquals(listOf("new", "old"), debts.map { it.title })
        // an edited debt is saved through insertDebt with its id
        app.debtRepository.insertDebt(debts[1].copy(title = "edited"))
        assertEquals(listOf("new", "edited"), app.debtRepository.getAllDebts().first().map { it.title })

        val friendId = app.friendRepository.addFriend(FriendEntity(name = "Ali", phoneNumber = ""))
        // Saving the fetched friend with its own id and a new phone replaces the row, so only one
        // friend remains.
        app.friendRepository.addFriend(app.friendRepository.getFriendByName("Ali")!!.copy(phoneNumber = "0911"))
        assertEquals(listOf(FriendEntity(friendId, "Ali", "0911")), app.friendRepository.getAllFriends().first())

        // The total is 2.5 × 4 + 30 × 1 = 40. The second item's selling price must survive the
        // round trip too.
        val items = listOf(InvoiceItem("مسامير", 2.5, 4), InvoiceItem("مطرقة", 30.0, 1, sellingPrice = 36.0))
        val id = app.invoiceRepository.insertInvoice(Invoice(customerName = "Ali", items = items, type = InvoiceType.PURCHASE))
        val stored = app.invoiceRepository.getInvoiceById(id)!!
        assertEquals(items, stored.items)
        assertEquals(40.0, stored.totalAmount, 0.0)

        app.productRepository.addProduct(Product(name = "مطرقة", purchasePrice = 30.0, sellingPrice = 36.0, stockQuantity = 5.0))
        // updateStock adds a signed delta by product name: 5 + 3 − 1.5 = 6.5.
        app.productRepository.updateStock("مطرقة", 3.0)
        app.productRepository.updateStock("مطرقة", -1.5)
        assertEquals(6.5, app.productRepository.getProductByName("مطرقة")!!.stockQuantity, 0.0)
        assertNull(app.productRepository.getProductByName("مفك"))
    }

    @Test
    fun authFlowsReadBackLoginProfileAndLogout() = runBlocking {
        val auth = app.authRepository
        assertFalse(auth.isLoggedIn.first())
        // A blank user name is refused, and the stored state stays logged out.
        assertFalse(auth.login(" ", "c", "p"))
        assertFalse(auth.isLoggedIn.first())
        assertTrue(auth.login("سامي", "محل", "0912"))
        assertTrue(auth.isLoggedIn.first())
        assertEquals("محل", auth.companyName.first())
        // The new phone is readable at once from the phoneNumber flow.
        auth.updateProfile("سامي", "محل الحدايد", "0913")
        assertEquals("0913", auth.phoneNumber.first())
        // Logout clears both the logged-in flag and the stored user name.
        auth.logout()
        assertFalse(auth.isLoggedIn.first())
        assertNull(auth.userName.first())
    }
}
