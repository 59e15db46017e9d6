/*
 * Collects the selected period, report type and report data from ReportsViewModel and draws two
 * rows of filter chips above the figures for the chosen type. Tapping a chip only tells the view
 * model, and the screen changes when those flows emit. Figures, Points and Customers each turn
 * part of the data into plain text lines, with the currency string appended to money amounts.
 */
package com.example.hagy.presentation.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hagy.R

/**
 * Every ReportPeriod entry needs a label here, because the chips read it with getValue, which
 * throws NoSuchElementException for a missing key.
 */
private val periodLabels = mapOf(
    ReportPeriod.DAILY to "يومي",
    ReportPeriod.WEEKLY to "أسبوعي",
    ReportPeriod.MONTHLY to "شهري",
    ReportPeriod.QUARTERLY to "ربع سنوي",
    ReportPeriod.YEARLY to "سنوي"
)

/**
 * The same holds for ReportType: an entry with no label here makes its chip throw.
 */
private val typeLabels = mapOf(
    ReportType.FINANCIAL to "مالي",
    ReportType.SALES to "المبيعات",
    ReportType.INVENTORY to "المخزون",
    ReportType.CUSTOMERS to "العملاء"
)

/** The period and report type to choose, and the chosen type's figures for that period. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ReportsScreen(viewModel: ReportsViewModel) {
    val period by viewModel.selectedPeriod.collectAsState()
    val type by viewModel.selectedReportType.collectAsState()
    val data by viewModel.reportData.collectAsState()
    // Read once per composition and appended after every money amount, but not after counts such
    // as the product totals.
    val currency = stringResource(R.string.currency)

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.reports), fontWeight = FontWeight.Bold) }) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // FlowRow wraps the chips onto another line when they don't fit the width.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips follow the declaration order of ReportPeriod, and the one equal to the
                // collected period shows as selected.
                ReportPeriod.entries.forEach { p ->
                    FilterChip(selected = p == period, onClick = { viewModel.onPeriodSelected(p) }, label = { Text(periodLabels.getValue(p)) })
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReportType.entries.forEach { t ->
                    FilterChip(selected = t == type, onClick = { viewModel.onReportTypeSelected(t) }, label = { Text(typeLabels.getValue(t)) })
                }
            }
            // Financial shows summary figures and both series, sales shows the revenue series and
            // top customers, inventory shows stock figures only, and customers shows the customer
            // list only.
            when (type) {
                ReportType.FINANCIAL -> {
                    Figures(
                        "الإيرادات: ${data.totalRevenue} $currency",
                        "المصروفات: ${data.totalExpenses} $currency",
                        "صافي الربح: ${data.netProfit} $currency",
                        "الديون المستحقة: ${data.totalOutstandingDebts} $currency",
                        "الفواتير المستحقة: ${data.totalOutstandingInvoices} $currency"
                    )
                    Points("الإيرادات حسب الفترة", data.revenueData)
                    Points("المصروفات حسب الفترة", data.expenseData)
                }
                ReportType.SALES -> {
                    Points("الإيرادات حسب الفترة", data.revenueData)
                    Customers(data.topCustomers, currency)
                }
                ReportType.INVENTORY -> Figures(
                    "عدد المنتجات: ${data.totalProducts}",
                    "منخفضة المخزون: ${data.lowStockProducts}",
                    "نفد مخزونها: ${data.outOfStockProducts}",
                    "قيمة المخزون (بسعر الشراء): ${data.inventoryValue} $currency",
                    "قيمة المخزون (بسعر البيع): ${data.inventorySellingValue} $currency",
                    "الربح المحتمل: ${data.potentialProfit} $currency"
                )
                ReportType.CUSTOMERS -> Customers(data.topCustomers, currency)
            }
        }
    }
}

/**
 * Puts each argument on its own line inside one card, in the order given; no arguments gives an
 * empty card.
 */
@Composable
private fun Figures(vararg lines: String) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            lines.forEach { Text(it) }
        }
    }
}

@Composable
private fun Points(title: String, points: List<ChartDataPoint>) {
    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    // The title is always drawn; an empty list adds one no-data line, otherwise each point becomes
    // "label: value", so a point labelled "Q1" with value 500 reads "Q1: 500".
    if (points.isEmpty()) Text("لا توجد بيانات")
    points.forEach { Text("${it.label}: ${it.value}") }
}

@Composable
private fun Customers(customers: List<CustomerData>, currency: String) {
    Text("أفضل العملاء", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    if (customers.isEmpty()) Text("لا توجد بيانات")
    // A customer named "A" with totalAmount 1500 and transactionCount 3 reads "A: 1500 <currency>
    // (3 فاتورة)", where the last word labels the invoice count.
    customers.forEach { Text("${it.name}: ${it.totalAmount} $currency (${it.transactionCount} فاتورة)") }
}
