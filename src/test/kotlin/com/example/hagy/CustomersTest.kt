/*
 * Covers friends and statements end to end: adding and searching friends, importing device
 * contacts, customer statements and customer categories. Most tests seed the app's repositories
 * with runBlocking, launch MainActivity, log in and drive the screens by their Arabic labels. Two
 * tests call the view models directly. One uses awaitTrue to spin the main looper until background
 * results arrive, and the other uses an in-memory FriendRepository built on a MutableStateFlow.
 * DeviceContacts is registered under the contacts authority so the import reads a fixed pair of
 * phone rows.
 */
package com.example.hagy

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.hagy.TestSupport.app
import com.example.hagy.TestSupport.login
import com.example.hagy.TestSupport.waitForText
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Payment
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.presentation.friends.FriendsViewModel
import com.example.hagy.presentation.statement.CustomerStatementViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Friends, device contacts import, statement list and statement, customer categories. */
@RunWith(RobolectricTestRunner::class)
class CustomersTest {
    /**
     * The empty rule attaches to whatever activity ActivityScenario launches, rather than hosting
     * content of its own.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Stands in for the device's contacts: serves the phone rows the import reads. */
    class DeviceContacts : ContentProvider() {
        override fun onCreate() = true
        // Projection, selection and sort are ignored, so every query returns the same two rows.
        // The first number has a country code, spaces and dashes, and the second is plain digits.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
                addRow(arrayOf<Any>("علي", "+218 91-111-1111"))
                addRow(arrayOf<Any>("سارة", "0922222222"))
            }
        override fun getType(uri: Uri): String? = null
        // The provider is read-only: inserts return null and deletes and updates report zero rows.
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Takes one snapshot of the friends table by blocking on the flow's first emission.
     */
    private fun friends() = runBlocking { app.friendRepository.getAllFriends().first() }

    /**
     * Polls for up to five seconds. Each round idles the main looper so that coroutines posted to
     * Main can run, then sleeps 10 ms to let database threads finish. Once the deadline passes,
     * the next check fails with "timed out".
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun friendAddedFoundBySearchOpensStatement() {
        // A friend saved beforehand, so that the search below has a row it must hide.
        runBlocking { app.friendRepository.addFriend(FriendEntity(name = "علي", phoneNumber = "0910000000")) }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("جهات الاتصال").performClick()
            rule.waitForText("علي")
            // Fills the name and phone fields of the add form and submits it. The list then shows
            // the new number.
            rule.onNodeWithText("الاسم").performTextInput("سعيد")
            rule.onNodeWithText("رقم الهاتف").performTextInput("0911111111")
            rule.onNodeWithText("إضافة جهة اتصال").performClick()
            rule.waitForText("0911111111")
            // A partial prefix of the new friend's name must filter out the earlier friend, whose
            // node then disappears.
            rule.onNodeWithText("بحث").performTextInput("سع")
            rule.waitUntil(5_000) { rule.onAllNodesWithText("علي").fetchSemanticsNodes().isEmpty() }
            // Opening a friend from the filtered list leads to that friend's statement screen,
            // whose heading carries the name.
            rule.onNodeWithText("سعيد").performClick()
            rule.waitForText("كشف حساب: سعيد")
        }
    }

    @Test
    fun importAddsOnlyTheUnsavedDeviceContact() {
        // Without this permission the import could not read the provider registered next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Registering under ContactsContract.AUTHORITY routes the app's contacts queries to
        // DeviceContacts.
        Robolectric.buildContentProvider(DeviceContacts::class.java).create(ContactsContract.AUTHORITY)
        // The stored number is the digits of the first device row, +218 91-111-1111 →
        // 218911111111. That contact therefore counts as already saved, and only the second device
        // row is expected to be added.
        runBlocking { app.friendRepository.addFriend(FriendEntity(name = "علي", phoneNumber = "218911111111")) }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("جهات الاتصال").performClick()
            rule.onNodeWithContentDescription("استيراد جهات الاتصال").performClick()
            rule.waitForText("0922222222")
            // Exactly two names must remain, so the already-saved contact was not inserted a
            // second time.
            assertEquals(listOf("سارة", "علي"), friends().map { it.name })
        }
    }

    @Test
    fun statementOfListedNameShowsBalancesAndShares() {
        runBlocking {
            // Debt 1 is owed to the user, 100 with 30 paid. Debt 2 is owed by the user, 40. The
            // invoice is 200 with 50 paid.
            app.debtRepository.insertDebt(Debt(id = 1, title = "قرض", amount = 100.0, type = DebtType.OWING, personName = "عمر"))
            app.debtRepository.insertDebt(Debt(id = 2, title = "سلفة", amount = 40.0, type = DebtType.OWED, personName = "عمر"))
            app.paymentRepository.insertPayment(Payment(debtId = 1, amount = 30.0))
            val invoiceId = app.invoiceRepository.insertInvoice(Invoice(customerName = "عمر", items = listOf(InvoiceItem("حديد", 200.0))))
            app.invoicePaymentRepository.insertPayment(InvoicePayment(invoiceId = invoiceId, amount = 50.0))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("كشوف الحساب").performClick()
            rule.waitForText("عمر")
            rule.onNodeWithText("عمر").performClick()
            rule.waitForText("كشف حساب: عمر")
            // Owed: 100 - 30 + 200 - 50 = 220; owing: 40; final balance 180.
            rule.waitForText("220.0 د.ل")
            rule.onNodeWithText("180.0 د.ل").assertExists()
            // Opening the statement is expected to record the person as a friend with id 1 and an
            // empty phone, because no phone was ever given.
            assertEquals(listOf(FriendEntity(1, "عمر", "")), friends())
            // Sharing starts an ACTION_VIEW intent to a wa.me link with text and no number, which
            // matches the empty phone.
            rule.onNodeWithContentDescription("Share WhatsApp").performClick()
            val sent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertTrue(sent.dataString!!.startsWith("https://wa.me/?text="))
        }
    }

    @Test
    fun categoriesCountCustomersSuppliersAndContacts() {
        runBlocking {
            // The sales invoice's name has a trailing space. Yet the customer count is expected to
            // be 1, so that name must match the debt's person. The purchase invoice and the debt
            // owed by the user are expected to make the two suppliers. There are no stored
            // friends, so the contacts count is 0.
            app.debtRepository.insertDebt(Debt(title = "د", amount = 10.0, type = DebtType.OWING, personName = "خالد"))
            app.invoiceRepository.insertInvoice(Invoice(customerName = "خالد ", type = InvoiceType.SALES))
            app.invoiceRepository.insertInvoice(Invoice(customerName = "مورد", type = InvoiceType.PURCHASE))
            app.debtRepository.insertDebt(Debt(title = "د", amount = 5.0, type = DebtType.OWED, personName = "محل"))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("فئات العملاء").performClick()
            rule.waitForText("الموردون")
            // Each category card merges its label and count, so a node must carry both texts at
            // once.
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("الموردون") and hasText("2")).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasText("العملاء") and hasText("1")).assertExists()
            rule.onNode(hasText("كل جهات الاتصال") and hasText("0")).assertExists()
        }
    }

    @Test
    fun statementMatchesByNameOrPhoneAndClampsEachSide() {
        // The customer's name and phone are what the statement matches debts and invoices against.
        val customer = FriendEntity(7, "Ali", "091-111")
        runBlocking {
            val debts = app.debtRepository
            // Trace: "ali hassan" contains the name, ignoring case, and matches with 100 owed.
            // "Al" is too short to match. Debt 3's phone has the same digits as 091-111, so it
            // matches, but its 80 payment overpays its 50. The blank phone does not match. The
            // invoice is 100 × 2 = 200 with 50 paid.
            debts.insertDebt(Debt(id = 1, title = "contains", amount = 100.0, type = DebtType.OWING, personName = "ali hassan"))
            debts.insertDebt(Debt(id = 2, title = "short", amount = 1000.0, type = DebtType.OWING, personName = "Al"))
            debts.insertDebt(Debt(id = 3, title = "phone", amount = 50.0, type = DebtType.OWED, personName = "X", phoneNumber = "091111"))
            debts.insertDebt(Debt(id = 4, title = "blank", amount = 7.0, type = DebtType.OWED, personName = "Y", phoneNumber = ""))
            app.paymentRepository.insertPayment(Payment(debtId = 3, amount = 80.0))
            val invoiceId = app.invoiceRepository.insertInvoice(Invoice(customerName = "ALI", items = listOf(InvoiceItem("x", 100.0, 2))))
            app.invoicePaymentRepository.insertPayment(InvoicePayment(invoiceId = invoiceId, amount = 50.0))
        }
        // Built directly from the application's repositories, so the statement reads the rows
        // seeded above with no UI involved.
        val vm = with(app) {
            CustomerStatementViewModel(debtRepository, invoiceRepository, friendRepository, authRepository, invoicePaymentRepository, paymentRepository)
        }
        vm.loadCustomerStatement(customer)
        awaitTrue { vm.statement.value != null }
        val statement = vm.statement.value!!
        // "Al" (under 3 letters) and the blank phone do not match; the overpaid OWED side stops at 0.
        assertEquals(100.0 + 200.0 - 50.0, statement.totalOwed, 0.0)
        assertEquals(0.0, statement.totalOwing, 0.0)
        // Five entries equals the three matched records plus the two payments made against them.
        assertEquals(5, statement.transactions.size)
    }

    @Test
    fun importDedupesByDigitsAndByName() {
        // An in-memory repository whose single stored friend has the digits 091234.
        val stored = MutableStateFlow(listOf(FriendEntity(1, "Ann", "091-234")))
        val repository = object : FriendRepository {
            override fun getAllFriends() = stored
            override suspend fun getFriendByName(name: String) = stored.value.find { it.name == name }
            override suspend fun addFriend(friend: FriendEntity): Long {
                // The new id is the list size plus one, and the returned value is the new size,
                // which equals that id.
                stored.value += friend.copy(id = stored.value.size + 1L)
                return stored.value.size.toLong()
            }
            override suspend fun deleteFriend(friend: FriendEntity) { stored.value -= friend }
        }
        // Expected outcome: " ann " duplicates Ann by name once trimmed and case is ignored.
        // "(091) 234" duplicates Ann's digits. "7-7-7" duplicates Cid, who is added earlier in the
        // same batch. "no digits" gives no phone and is skipped. So only Cid is added.
        FriendsViewModel(repository).importContacts(
            listOf(" ann " to "555", "Bob" to "(091) 234", "Cid" to "777", "Dee" to "7-7-7", "Eve" to "no digits")
        )
        awaitTrue { stored.value.size > 1 }
        assertEquals(listOf("Ann", "Cid"), stored.value.map { it.name })
    }
}
