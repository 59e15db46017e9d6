/*
 * Immutable snapshot of dashboard data: full and recent debt and invoice lists plus two totals,
 * all empty or zero by default.
 */
package com.example.hagy.presentation.dashboard

import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.Invoice

data class DashboardState(
    val debts: List<Debt> = emptyList(),
    val invoices: List<Invoice> = emptyList(),
    val recentDebts: List<Debt> = emptyList(),
    val recentInvoices: List<Invoice> = emptyList(),
    val totalOwed: Double = 0.0,
    val totalOwing: Double = 0.0
)
