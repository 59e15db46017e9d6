/*
 * Turns repository streams of debts, invoices and products into one report snapshot for a
 * selectable period. At construction the view model combines the three repository flows with the
 * selected period. Each emission runs buildReportData, which filters by a half-open range from
 * getDateRange, sums totals, queries the payment repositories for amounts paid, and builds chart
 * points and a top-customer list. The result replaces reportData, so a period change or any
 * repository update rebuilds the whole report. The selected report type is only stored and
 * exposed.
 */
package com.example.hagy.presentation.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Product
import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.InvoicePaymentRepository
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.domain.repository.PaymentRepository
import com.example.hagy.domain.repository.ProductRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The two payment repositories are queried only inside buildReportData and are not part of the
 * combine, so paid amounts reflect the moment of the last rebuild.
 */
class ReportsViewModel(
    private val debtRepository: DebtRepository,
    private val invoiceRepository: InvoiceRepository,
    private val productRepository: ProductRepository,
    private val invoicePaymentRepository: InvoicePaymentRepository,
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    /**
     * Defaults to MONTHLY, so the first report covers the current calendar month; as a StateFlow,
     * assigning the same period again emits nothing and causes no rebuild.
     */
    private val _selectedPeriod = MutableStateFlow(ReportPeriod.MONTHLY)
    val selectedPeriod: StateFlow<ReportPeriod> = _selectedPeriod.asStateFlow()

    private val _selectedReportType = MutableStateFlow(ReportType.FINANCIAL)
    val selectedReportType: StateFlow<ReportType> = _selectedReportType.asStateFlow()

    /**
     * Holds an empty ReportData() until every combined flow has emitted at least once.
     */
    private val _reportData = MutableStateFlow(ReportData())
    val reportData: StateFlow<ReportData> = _reportData.asStateFlow()

    init {
        viewModelScope.launch {
            // combine waits for a first value from each of the four flows, then re-emits whenever
            // any one changes; the Triple/Pair nesting only packs four values into a
            // destructurable shape.
            combine(
                debtRepository.getAllDebts(),
                invoiceRepository.getAllInvoices(),
                productRepository.getAllProducts(),
                _selectedPeriod
            ) { debts, invoices, products, period ->
                Triple(Pair(debts, invoices), products, period)
            }.collect { (debtInvoice, products, period) ->
                val (debts, invoices) = debtInvoice
                // collect handles emissions one at a time, and buildReportData suspends on payment
                // lookups, so a newer emission waits until the current rebuild finishes.
                _reportData.value = buildReportData(debts, invoices, products, period)
            }
        }
    }

    /**
     * Builds [ReportData] for the selected [ReportPeriod] by filtering
     * debts and invoices to the requested date range.
     */
    private suspend fun buildReportData(
        debts: List<Debt>,
        invoices: List<Invoice>,
        products: List<Product>,
        period: ReportPeriod
    ): ReportData {
        // Both bounds are epoch milliseconds computed in the device's default time zone, matching
        // the Long date fields compared below.
        val (startDate, endDate) = getDateRange(period)

        // Half-open comparison: a record stamped exactly at endDate falls into the next period,
        // not this one.
        val periodInvoices = invoices.filter { it.date >= startDate && it.date < endDate }
        val periodDebts = debts.filter { it.date >= startDate && it.date < endDate }

        val salesInvoices = periodInvoices.filter { it.type == InvoiceType.SALES }
        val purchaseInvoices = periodInvoices.filter { it.type == InvoiceType.PURCHASE }

        val totalRevenue = salesInvoices.sumOf { it.totalAmount }
        val totalExpenses = purchaseInvoices.sumOf { it.totalAmount }
        val grossProfit = calculateGrossProfit(salesInvoices, products)

        var totalOutstandingDebts = 0.0
        for (debt in periodDebts) {
            val paymentsForDebt = paymentRepository.getTotalPaidForDebt(debt.id)
            // Each debt is clamped separately, so an overpayment cannot offset another debt:
            // amount 100 with 130 paid adds 0, not −30.
            totalOutstandingDebts += (debt.amount - paymentsForDebt).coerceAtLeast(0.0)
        }

        var totalOutstandingInvoices = 0.0
        // Only sales invoices count as receivables here; purchase invoices are excluded.
        for (invoice in salesInvoices) {
            val paid = invoicePaymentRepository.getTotalPaidForInvoice(invoice.id)
            totalOutstandingInvoices += (invoice.totalAmount - paid).coerceAtLeast(0.0)
        }

        val revenueData = generateChartData(salesInvoices, period)
        val expenseData = generateChartData(purchaseInvoices, period)
        val topCustomers = generateTopCustomers(salesInvoices)

        // Inventory figures use the whole catalogue and ignore the selected period.
        val inventoryValue = products.sumOf { it.stockQuantity * it.purchasePrice }
        val inventorySellingValue = products.sumOf { it.stockQuantity * it.sellingPrice }

        return ReportData(
            totalRevenue = totalRevenue,
            totalExpenses = totalExpenses,
            netProfit = grossProfit,
            totalOutstandingDebts = totalOutstandingDebts,
            totalOutstandingInvoices = totalOutstandingInvoices,
            revenueData = revenueData,
            expenseData = expenseData,
            topCustomers = topCustomers,
            totalProducts = products.size,
            lowStockProducts = products.count { it.stockQuantity in 0.1..5.0 },
            outOfStockProducts = products.count { it.stockQuantity == 0.0 },
            inventoryValue = inventoryValue,
            inventorySellingValue = inventorySellingValue,
            potentialProfit = inventorySellingValue - inventoryValue
        )
    }

    /**
     * Gross profit = sum of (sell price − purchase price) × qty for each sales
     * invoice item, matched against the product catalogue by name. Items without
     * a matching product (or with no purchase price) count at full sell price.
     */
    private fun calculateGrossProfit(salesInvoices: List<Invoice>, products: List<Product>): Double {
        var profit = 0.0
        for (invoice in salesInvoices) {
            for (item in invoice.items) {
                // With duplicate product names, the first product in catalogue order is used.
                val product = products.firstOrNull {
                    it.name.equals(item.description, ignoreCase = true)
                }
                // A purchasePrice of 0 or less falls to the full-price branch. Example: price 12,
                // purchase 8, quantity 3 adds 12; with no match it would add 36.
                if (product != null && product.purchasePrice > 0) {
                    profit += (item.price - product.purchasePrice) * item.quantity
                } else {
                    profit += item.price * item.quantity
                }
            }
        }
        return profit
    }

    /** Returns [startMillis, endMillis) for the given [period]. */
    private fun getDateRange(period: ReportPeriod): Pair<Long, Long> {
        // Starts at the current instant; each branch truncates to the start of the period, then
        // adds one period for the exclusive end.
        val cal = Calendar.getInstance()
        return when (period) {
            ReportPeriod.DAILY -> {
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                val start = cal.timeInMillis
                cal.add(Calendar.DAY_OF_MONTH, 1)
                start to cal.timeInMillis
            }
            ReportPeriod.WEEKLY -> {
                // Moves to the locale's first day of the current week before clearing the time
                // fields.
                cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                val start = cal.timeInMillis
                cal.add(Calendar.DAY_OF_MONTH, 7)
                start to cal.timeInMillis
            }
            ReportPeriod.MONTHLY -> {
                cal.set(Calendar.DAY_OF_MONTH, 1)
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                val start = cal.timeInMillis
                cal.add(Calendar.MONTH, 1)
                start to cal.timeInMillis
            }
            ReportPeriod.QUARTERLY -> {
                // Months are 0-based, so integer division snaps to the quarter's first month:
                // August is 7, 7 / 3 * 3 = 6, which is July.
                cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                val start = cal.timeInMillis
                cal.add(Calendar.MONTH, 3)
                start to cal.timeInMillis
            }
            ReportPeriod.YEARLY -> {
                cal.set(Calendar.DAY_OF_YEAR, 1)
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                val start = cal.timeInMillis
                cal.add(Calendar.YEAR, 1)
                start to cal.timeInMillis
            }
        }
    }

    private fun generateChartData(invoices: List<Invoice>, period: ReportPeriod): List<ChartDataPoint> {
        // Empty input yields no points for any period.
        if (invoices.isEmpty()) return emptyList()
        return when (period) {
            // Each of the 24 hours re-scans every invoice, and hours with a zero total are
            // dropped; an invoice at 14:35 adds to the "14:00" point.
            ReportPeriod.DAILY -> (0..23).mapNotNull { hour ->
                val hourTotal = invoices.filter {
                    Calendar.getInstance().apply { timeInMillis = it.date }
                        .get(Calendar.HOUR_OF_DAY) == hour
                }.sumOf { it.totalAmount }
                if (hourTotal > 0) ChartDataPoint("$hour:00", hourTotal) else null
            }
            ReportPeriod.WEEKLY -> {
                // Groups by localized weekday abbreviation; map keeps groupBy's first-seen order,
                // which follows the order of the invoice list.
                val fmt = SimpleDateFormat("EEE", Locale.getDefault())
                invoices.groupBy { fmt.format(Date(it.date)) }
                    .map { (label, group) -> ChartDataPoint(label, group.sumOf { it.totalAmount }) }
            }
            ReportPeriod.MONTHLY -> {
                // Labels are day/month strings, so sortedBy orders them as text.
                val fmt = SimpleDateFormat("dd/MM", Locale.getDefault())
                invoices.groupBy { fmt.format(Date(it.date)) }
                    .map { (label, group) -> ChartDataPoint(label, group.sumOf { it.totalAmount }) }
                    .sortedBy { it.label }
            }
            // Both periods group by month abbreviation; their ranges lie within one calendar year,
            // so a label never spans two years.
            ReportPeriod.QUARTERLY, ReportPeriod.YEARLY -> {
                val fmt = SimpleDateFormat("MMM", Locale.getDefault())
                invoices.groupBy { fmt.format(Date(it.date)) }
                    .map { (label, group) -> ChartDataPoint(label, group.sumOf { it.totalAmount }) }
            }
        }
    }

    /**
     * Customers are keyed by exact customerName, so names differing only in case stay separate;
     * returns at most five, highest total first, with the invoice count taken from the group size.
     */
    private fun generateTopCustomers(salesInvoices: List<Invoice>): List<CustomerData> =
        salesInvoices
            .groupBy { it.customerName }
            .map { (name, group) ->
                CustomerData(name, group.sumOf { it.totalAmount }, group.size)
            }
            .sortedByDescending { it.totalAmount }
            .take(5)

    /**
     * Feeds the period flow read by the combine in init, which triggers a rebuild for the new
     * range.
     */
    fun onPeriodSelected(period: ReportPeriod) { _selectedPeriod.value = period }
    /**
     * Only updates selectedReportType; buildReportData does not read it.
     */
    fun onReportTypeSelected(type: ReportType) { _selectedReportType.value = type }

    /** Currently does nothing. */
    fun exportReport() {}
}
