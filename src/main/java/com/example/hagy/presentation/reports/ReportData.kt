/*
 * Gathers report totals, chart series, top customers and stock counts in one immutable value;
 * every field has a default, so ReportData() is an empty report.
 */
package com.example.hagy.presentation.reports

/**
 * The profit fields are stored as given; nothing here derives them from revenue, expenses or
 * inventory values.
 */
data class ReportData(
    val totalRevenue: Double = 0.0,
    val totalExpenses: Double = 0.0,
    val netProfit: Double = 0.0,
    val totalOutstandingDebts: Double = 0.0,
    val totalOutstandingInvoices: Double = 0.0,
    val revenueData: List<ChartDataPoint> = emptyList(),
    val expenseData: List<ChartDataPoint> = emptyList(),
    val topCustomers: List<CustomerData> = emptyList(),
    val totalProducts: Int = 0,
    val lowStockProducts: Int = 0,
    val outOfStockProducts: Int = 0,
    val inventoryValue: Double = 0.0,
    val inventorySellingValue: Double = 0.0,
    val potentialProfit: Double = 0.0
)
