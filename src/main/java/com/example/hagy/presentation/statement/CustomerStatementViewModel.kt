/*
 * Builds an account statement for one customer and publishes it as Compose state. A single
 * coroutine takes one snapshot of every debt and invoice and keeps the records whose name or phone
 * matches the customer. It then fetches the payments for each kept record and merges debts,
 * invoices and both kinds of payment into one list ordered newest first. From the same data it
 * computes two net balances, one per direction, and stores the finished statement. If any step
 * outside the per-record payment lookups throws, the exception is only printed and the previous
 * statement stays in place.
 */
package com.example.hagy.presentation.statement

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Payment
import com.example.hagy.domain.repository.AuthRepository
import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.domain.repository.InvoicePaymentRepository
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.domain.repository.PaymentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The repositories are used read-only here, and the statement state is the only thing this class
 * writes.
 */
class CustomerStatementViewModel(
    private val debtRepository: DebtRepository,
    private val invoiceRepository: InvoiceRepository,
    private val friendRepository: FriendRepository,
    private val authRepository: AuthRepository,
    private val invoicePaymentRepository: InvoicePaymentRepository,
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    /**
     * Starts as null and holds null until the first load succeeds; only loadCustomerStatement
     * writes it, and the UI sees the read-only statement view.
     */
    private val _statement = mutableStateOf<CustomerStatement?>(null)
    val statement: State<CustomerStatement?> = _statement

    /**
     * Passed straight through from authRepository, so these values do not depend on any statement
     * load.
     */
    val userCompanyName: Flow<String?> = authRepository.companyName
    val userPhoneNumber: Flow<String?> = authRepository.phoneNumber

    /**
     * Each call starts its own coroutine and does not cancel earlier ones, so when two loads
     * overlap, whichever finishes last sets the statement.
     */
    fun loadCustomerStatement(customer: FriendEntity) {
        viewModelScope.launch {
            try {
                val customerName = customer.name.trim()
                // Keeps only the digits, so "+1 (555) 010-0000" becomes "15550100000"; a phone
                // with no digits becomes empty and can then only match by name.
                val customerPhone = customer.phoneNumber.trim().replace(Regex("[^0-9]"), "")

                // ── مطابقة الاسم أو الهاتف ──────────────────────────────────
                fun matches(dbName: String, dbPhone: String): Boolean {
                    val name = dbName.trim()
                    val phone = dbPhone.trim().replace(Regex("[^0-9]"), "")
                    // A name matches if it is equal ignoring case, or if either name contains the
                    // other and the contained one has at least three characters; so "abc" matches
                    // "xabcx", but "ab" matches only "ab" itself.
                    val nameMatch = name.equals(customerName, ignoreCase = true)
                            || (customerName.length >= 3 && name.contains(customerName, ignoreCase = true))
                            || (name.length >= 3 && customerName.contains(name, ignoreCase = true))
                    // Both sides must be non-empty, so two records without any phone digits never
                    // match on phone alone.
                    val phoneMatch = customerPhone.isNotEmpty() && phone.isNotEmpty() && customerPhone == phone
                    return nameMatch || phoneMatch
                }

                // جلب جميع الديون
                val allDebts = debtRepository.getAllDebts().first()

                // فلترة الديون (الاسم أو الهاتف)
                val customerDebts = allDebts.filter { matches(it.personName, it.phoneNumber ?: "") }

                // جلب جميع الفواتير
                val allInvoices = invoiceRepository.getAllInvoices().first()

                // فلترة الفواتير
                val customerInvoices = allInvoices.filter { matches(it.customerName, it.customerPhone ?: "") }

                // جلب دفعات الفواتير
                val invoicePaymentsMap = mutableMapOf<Long, List<InvoicePayment>>()
                // Runs one lookup per invoice, one after another; a failed lookup records an empty
                // list, so that invoice counts as unpaid instead of aborting the whole statement.
                customerInvoices.forEach { invoice ->
                    val payments = try {
                        invoicePaymentRepository.getPaymentsForInvoice(invoice.id).first()
                    } catch (e: Exception) {
                        emptyList()
                    }
                    invoicePaymentsMap[invoice.id] = payments
                }

                // جلب دفعات الديون
                val debtPaymentsMap = mutableMapOf<Long, List<Payment>>()
                // The same fallback applies here: a debt whose payments cannot be read counts as
                // having no payments.
                customerDebts.forEach { debt ->
                    val payments = try {
                        paymentRepository.getPaymentsForDebt(debt.id).first()
                    } catch (e: Exception) {
                        emptyList()
                    }
                    debtPaymentsMap[debt.id] = payments
                }

                // Because the maps are keyed only by matched records, these lists hold only
                // payments that belong to this customer's debts and invoices.
                val allInvoicePayments = invoicePaymentsMap.values.flatten()
                val allDebtPayments = debtPaymentsMap.values.flatten()

                // بناء قائمة المعاملات
                val transactions = mutableListOf<Transaction>()

                // Every entry carries its own date so that the single descending sort below can
                // interleave all four kinds.
                customerDebts.forEach { debt ->
                    transactions.add(DebtTransaction(debt.id, debt, debt.date))
                }

                customerInvoices.forEach { invoice ->
                    transactions.add(InvoiceTransaction(invoice.id, invoice, invoice.date))
                }

                allInvoicePayments.forEach { payment ->
                    transactions.add(PaymentTransaction(payment.id, payment, payment.date))
                }

                allDebtPayments.forEach { payment ->
                    transactions.add(DebtPaymentTransaction(payment.id, payment, payment.date))
                }

                // الترتيب حسب التاريخ (الأحدث أولاً)
                transactions.sortByDescending { it.date }

                // ══════════════════════════════════════════════════════════
                // معادلة القوائم المالية (الدائن والمدين):
                // الدائن = (ديون OWING + فواتير المبيعات) - المبالغ المسددة عليها
                // المدين = (ديون OWED + فواتير المشتريات) - المبالغ المسددة عليها
                // ══════════════════════════════════════════════════════════

                // 1. حساب الدائن
                // أ. ديون من نوع OWING
                val debtOwed = customerDebts.filter { it.type == DebtType.OWING }.sumOf { it.amount }
                
                // ب. إجمالي فواتير المبيعات (SALES)
                val invoiceOwed = customerInvoices.filter { it.type == InvoiceType.SALES }.sumOf { it.totalAmount }
                
                // ج. إجمالي الدفعات (حسم من إجمالي الدائن):
                // دفعات فواتير المبيعات ودفعات ديون OWING
                val salesInvoiceIds = customerInvoices.filter { it.type == InvoiceType.SALES }.map { it.id }.toSet()
                // These id sets assign each payment to the balance of its parent's type, so a
                // payment on a SALES invoice reduces only the first total.
                val owingDebtIds = customerDebts.filter { it.type == DebtType.OWING }.map { it.id }.toSet()
                
                val salesPaid = allInvoicePayments
                    .filter { it.invoiceId in salesInvoiceIds }
                    .sumOf { it.amount }
                val owingDebtPaid = allDebtPayments
                    .filter { it.debtId in owingDebtIds }
                    .sumOf { it.amount }

                // 2. حساب المدين
                // أ. ديون من نوع OWED
                val debtOwing = customerDebts.filter { it.type == DebtType.OWED }.sumOf { it.amount }

                // ب. إجمالي فواتير المشتريات (PURCHASE)
                val invoiceOwing = customerInvoices.filter { it.type == InvoiceType.PURCHASE }.sumOf { it.totalAmount }
                
                // ج. إجمالي الدفعات (حسم من إجمالي المدين): دفعات فواتير المشتريات ودفعات ديون OWED
                val purchaseInvoiceIds = customerInvoices.filter { it.type == InvoiceType.PURCHASE }.map { it.id }.toSet()
                val owedDebtIds = customerDebts.filter { it.type == DebtType.OWED }.map { it.id }.toSet()
                
                val purchasePaid = allInvoicePayments
                    .filter { it.invoiceId in purchaseInvoiceIds }
                    .sumOf { it.amount }
                val owedDebtPaid = allDebtPayments
                    .filter { it.debtId in owedDebtIds }
                    .sumOf { it.amount }

                // الرصيد النهائي (صافي بعد طرح الدفعات)
                val finalOwed = (debtOwed + invoiceOwed - salesPaid - owingDebtPaid).coerceAtLeast(0.0)
                // Both balances are clamped at zero on their own. For example, OWED 100 plus
                // purchases 50 minus payments 200 gives -50, which is shown as 0, and the
                // overpayment is not carried over to the other balance.
                val finalOwing = (debtOwing + invoiceOwing - purchasePaid - owedDebtPaid).coerceAtLeast(0.0)

                // The statement keeps the customer's original, untrimmed name and phone, not the
                // normalized values used for matching.
                _statement.value = CustomerStatement(
                    customerId = customer.id,
                    customerName = customer.name,
                    customerPhone = customer.phoneNumber,
                    transactions = transactions,
                    totalOwed = finalOwed,
                    totalOwing = finalOwing
                )
            } catch (e: Exception) {
                // On failure the statement keeps its previous value, or stays null if no load has
                // succeeded yet, so observers get no separate error signal.
                e.printStackTrace()
            }
        }
    }
}
