/*
 * Exercises the debt view models on the app's real Room database, with no screens. until spins the
 * main looper and polls for a non-null value. events collects a view model's event flow into a
 * list inside its own scope, so each test can wait for the n-th event and check its type. The
 * tests cover required fields and friend records on save, editing that keeps the original date and
 * status, and payments that ignore non-positive amounts and mark the debt paid once fully covered.
 */
package com.example.hagy

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.TestSupport.app
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtStatus
import com.example.hagy.domain.model.DebtType
import com.example.hagy.presentation.dashboard.AddEditDebtViewModel
import com.example.hagy.presentation.dashboard.DebtDetailViewModel
import com.example.hagy.presentation.quickadd.QuickAddViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the debt view models hold, on the app's real Room database. */
@RunWith(RobolectricTestRunner::class)
class DebtRulesTest {
    /** Runs the main looper until [value] gives non-null (Room answers on its own threads). */
    private fun <T> until(value: () -> T?): T {
        // 500 rounds with 10 ms sleeps give about five seconds before the error.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    /**
     * The collector runs in the view model's own scope, so events are appended as the main looper
     * runs, which happens inside until.
     */
    private fun <T> events(vm: ViewModel, flow: Flow<T>) =
        mutableListOf<T>().also { list -> vm.viewModelScope.launch { flow.collect { list += it } } }

    private fun debts() = runBlocking { app.debtRepository.getAllDebts().first() }
    private fun friend(name: String) = runBlocking { app.friendRepository.getFriendByName(name) }

    @Test
    fun requiredFieldsAndFriendRecordOnSave() {
        val add = AddEditDebtViewModel(app.debtRepository, app.friendRepository, SavedStateHandle())
        val addEvents = events(add, add.eventFlow)
        // The person name is still empty, so the save is refused with a snackbar and nothing is
        // written.
        add.onTitleChange("إيجار"); add.onAmountChange("100")
        add.saveDebt()
        until { addEvents.firstOrNull() as? AddEditDebtViewModel.UiEvent.ShowSnackbar }
        assertTrue(debts().isEmpty())

        // An amount that does not parse, such as a comma decimal, is refused like a missing one.
        add.onPersonNameChange("خالد"); add.onAmountChange("12,5")
        add.saveDebt()
        // The second event must also be a snackbar.
        until { addEvents.getOrNull(1) as? AddEditDebtViewModel.UiEvent.ShowSnackbar }
        assertTrue(debts().isEmpty())

        // With a valid amount the save succeeds. It also creates a friend record for the person,
        // with an empty phone.
        add.onAmountChange("100")
        add.saveDebt()
        until { addEvents.getOrNull(2) as? AddEditDebtViewModel.UiEvent.SaveDebt }
        assertEquals("", friend("خالد")!!.phoneNumber)

        // Choosing a friend with a phone, then saving again, updates the same friend record
        // instead of adding a second one.
        add.selectFriend(FriendEntity(name = "خالد", phoneNumber = "0911222333"))
        add.saveDebt()
        until { addEvents.getOrNull(3) }
        assertEquals("0911222333", friend("خالد")!!.phoneNumber)
        assertEquals(1, runBlocking { app.friendRepository.getAllFriends().first() }.size)

        val quick = QuickAddViewModel(app.debtRepository, app.friendRepository)
        val quickEvents = events(quick, quick.eventFlow)
        quick.onAmountChange("20")
        // The first quick save lacks a person name and the second has an unparseable amount. Both
        // must end in snackbars.
        quick.saveDebt()
        quick.onPersonNameChange("خالد"); quick.onAmountChange("12,5")
        quick.saveDebt()
        until { quickEvents.getOrNull(1) }
        assertTrue(quickEvents.all { it is QuickAddViewModel.UiEvent.ShowSnackbar })
        // The two debts are the add view model's two successful saves. Neither quick save added
        // one.
        assertEquals(2, debts().size)
    }

    @Test
    fun editKeepsDateAndStatus() {
        runBlocking { app.debtRepository.insertDebt(Debt(title = "قرض", amount = 40.0, type = DebtType.OWED, status = DebtStatus.CONFIRMED, personName = "سالم", date = 1000)) }
        val id = debts().single().id
        // A debtId in the saved state makes the view model load that debt for editing.
        val edit = AddEditDebtViewModel(app.debtRepository, app.friendRepository, SavedStateHandle(mapOf("debtId" to id)))
        val events = events(edit, edit.eventFlow)
        // The title starts empty and is filled once the load completes, which marks the moment
        // editing can start.
        until { edit.title.value.ifEmpty { null } }
        // The amount field shows the stored Double in its Kotlin string form.
        assertEquals("40.0", edit.amount.value)
        edit.onAmountChange("45")
        edit.saveDebt()
        until { events.firstOrNull() }
        val saved = debts().single()
        // Only the amount changes: the id, the original date and the CONFIRMED status are all
        // kept.
        assertEquals(listOf(id, 45.0, 1000L, DebtStatus.CONFIRMED), listOf(saved.id, saved.amount, saved.date, saved.status))
    }

    @Test
    fun paymentsIgnoreNonPositiveAndSettleToPaid() {
        runBlocking { app.debtRepository.insertDebt(Debt(title = "إيجار", amount = 100.0, type = DebtType.OWING, personName = "خالد")) }
        val id = debts().single().id
        val vm = DebtDetailViewModel(app.debtRepository, app.paymentRepository, app.friendRepository, app.authRepository, SavedStateHandle(mapOf("debtId" to id)))
        val events = events(vm, vm.eventFlow)
        // Payments are only added once the debt has loaded into the state.
        until { vm.state.value.debt }
        // Zero and −5 are ignored, so only the 40 counts: paid 40, remaining 100 − 40 = 60.
        vm.addPayment(0.0, null); vm.addPayment(-5.0, null); vm.addPayment(40.0, "دفعة")
        until { vm.state.value.payments.ifEmpty { null } }
        assertEquals(listOf(40.0, 60.0), listOf(vm.state.value.totalPaid, vm.state.value.remainingAmount))
        assertEquals(DebtStatus.PENDING, vm.state.value.debt!!.status)

        // The further 60 covers the debt exactly, so its status becomes PAID in both the state and
        // the database.
        vm.addPayment(60.0, null)
        until { vm.state.value.debt!!.status.takeIf { it == DebtStatus.PAID } }
        assertEquals(2, vm.state.value.payments.size)
        assertEquals(DebtStatus.PAID, debts().single().status)

        // Deleting the debt ends with a DebtDeleted event and an empty table.
        vm.deleteDebt()
        until { events.lastOrNull() as? DebtDetailViewModel.UiEvent.DebtDeleted }
        assertTrue(debts().isEmpty())
    }
}
